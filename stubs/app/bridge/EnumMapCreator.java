// Stand-in for a shrinker-merged class of library code under the name the code calls: CameraX's
// CameraDeviceCompat (built from a CameraDevice and Handler; sessionCallback opens capture sessions
// through the Android API), Gson's EnumMap creator (kind 25) and Unsafe allocator (kind 24), and a
// reopen holder whose owner is read back.
package app.bridge;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.os.Handler;

import app.camera2.SessionCallback;
import app.cameraparams.OutputSurface;

import creators.ObjectCreator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumMap;

public final class EnumMapCreator implements ObjectCreator {
    public final int kind;
    /** The camera device's session opener (kind -1). */
    public final Object sessionCallback;
    /** The object this holder acts for (kind -2). */
    public final Object owner;
    /** The type to create (kinds 24 and 25). */
    public final Object type;

    public EnumMapCreator(CameraDevice cameraDevice, Handler handler) {
        this.kind = -1;
        this.sessionCallback = new DeviceSessions(cameraDevice, handler);
        this.owner = null;
        this.type = null;
    }

    public EnumMapCreator(int kind, Object type) {
        this.kind = kind;
        this.type = type;
        this.sessionCallback = null;
        this.owner = null;
    }

    public EnumMapCreator(Object owner) {
        this.kind = -2;
        this.owner = owner;
        this.sessionCallback = null;
        this.type = null;
    }

    /** Kind 25: an empty EnumMap for the map type's enum key; kind 24: an instance made without a constructor. */
    @Override
    public Object construct() {
        switch (this.kind) {
            case 25: {
                Type t = (Type) this.type;
                if (t instanceof ParameterizedType) {
                    Type key = ((ParameterizedType) t).getActualTypeArguments()[0];
                    if (key instanceof Class && ((Class) key).isEnum()) {
                        return new EnumMap((Class) key);
                    }
                }
                throw new IllegalStateException("Invalid EnumMap type: " + t);
            }
            case 24: {
                Class cls = (Class) this.type;
                try {
                    Class unsafeClass = Class.forName("sun.misc.Unsafe");
                    Field field = unsafeClass.getDeclaredField("theUnsafe");
                    field.setAccessible(true);
                    Object unsafe = field.get(null);
                    Method allocate = unsafeClass.getMethod("allocateInstance", Class.class);
                    return allocate.invoke(unsafe, cls);
                } catch (Exception e) {
                    throw new RuntimeException("Unable to create instance of " + cls + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e);
                }
            }
            default:
                throw new UnsupportedOperationException("kind " + this.kind + " creates nothing");
        }
    }

    /** Opens capture sessions on one camera device. */
    static final class DeviceSessions implements SessionCallback {
        final CameraDevice cameraDevice;
        final Handler handler;

        DeviceSessions(CameraDevice cameraDevice, Handler handler) {
            this.cameraDevice = cameraDevice;
            this.handler = handler;
        }

        @Override
        public void onConfigured(OutputSurface config) throws app.camera2.CameraAccessException {
            try {
                cameraDevice.createCaptureSession(config.toSessionConfiguration());
            } catch (CameraAccessException e) {
                throw new app.camera2.CameraAccessException(e.getReason(), e.getMessage(), e);
            }
        }
    }
}
