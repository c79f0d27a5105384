// Stand-in for CameraX's UseTorchAsFlashQuirk: a device quirk that is only looked up by its class
// (a quirk list answers whether it holds one); it carries no data.
package androidx.camera.camera2.internal.compat.quirk;

public class UseTorchAsFlashQuirk {
}
