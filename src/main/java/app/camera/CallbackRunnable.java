package app.camera;

import app.tasks.CameraDevice2;

/**
 * Releases the camera device on run.
 */
public final class CallbackRunnable implements Runnable {
   public final int kind;
   public final CameraDevice2 target;

   public CallbackRunnable(CameraDevice2 target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         case 0:
            // Kind 0 requires a non-null target; the other kinds skip a null target.
            this.target.release();
            break;
         case 1:
            CameraDevice2 device = this.target;
            if (device != null) {
               device.release();
            }
            break;
         default:
            CameraDevice2 other = this.target;
            if (other != null) {
               other.release();
            }
      }

   }
}
