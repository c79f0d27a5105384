/*
 * Turns rotation-vector sensor readings into a smoothed compass heading and notifies an
 * OrientationSink after each accepted sample. The constructor picks the sensor, and setEnabled
 * registers or unregisters it. onSensorChanged throttles the samples, filters them by accuracy,
 * remaps the rotation for the current display rotation, smooths the azimuth and calls
 * listener.run(). Disabling clears the smoothing state, so the next enable starts again from a raw
 * reading.
 */
package app.overlay;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.WindowManager;

import br.com.obrevex.copilot.CommunityMonitorService;

public final class OrientationListener implements SensorEventListener {
    /**
     * Minimum spacing between accepted samples; it matches the 100 000 µs sampling period
     * requested at registration.
     */
    private static final long MIN_INTERVAL_MS = 100L;

    public final OrientationSink listener;
    public final SensorManager sensorManager;
    public final WindowManager windowManager;
    public final Sensor sensor;
    /**
     * Scratch arrays reused on every event, so no arrays are allocated per sample.
     */
    public final float[] rotationMatrix = new float[9];
    public final float[] remappedMatrix = new float[9];
    public final float[] orientation = new float[3];
    public boolean registered;
    public long lastUpdate;
    public int accuracy = SensorManager.SENSOR_STATUS_UNRELIABLE;
    public long lastSampleTime;
    /**
     * NaN means no sample has been accepted yet, and the first accepted reading is then taken
     * unsmoothed.
     */
    public double smoothedHeading = Double.NaN;
    public double reportedHeading;
    /** Accepted samples since the sensor was last enabled. */
    public int sampleCount;
    /** Magnetic declination in degrees, added to the heading for true north (0 until set). */
    public double declination;

    public OrientationListener(CommunityMonitorService context, OrientationSink listener) {
        this.listener = listener;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The rotation vector is preferred, with the game rotation vector as fallback. If neither
        // exists, setEnabled(true) does nothing.
        Sensor selected = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        this.sensor = selected != null
                ? selected
                : (sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR) : null);
    }

    public final void setEnabled(boolean enabled) {
        // A call with the current state is a no-op, so the listener is never registered twice.
        if (enabled == registered) return;
        if (!enabled) {
            registered = false;
            if (sensorManager != null) sensorManager.unregisterListener(this);
            lastUpdate = 0L;
            smoothedHeading = Double.NaN;
            sampleCount = 0;
            return;
        }
        // sensor can only be non-null when sensorManager was non-null, so the register call below
        // never runs on a null manager.
        if (sensor == null) return;
        // registered takes the return value, so a refused registration leaves the listener
        // disabled and a later setEnabled(true) tries again.
        registered = sensorManager.registerListener(this, sensor, 100_000);
        accuracy = SensorManager.SENSOR_STATUS_UNRELIABLE;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        this.accuracy = accuracy;
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (!registered) return;
        long now = SystemClock.elapsedRealtime();
        // Events closer than MIN_INTERVAL_MS to the last accepted one are dropped without touching
        // any state.
        if (now - lastSampleTime < MIN_INTERVAL_MS) return;
        // Low-accuracy readings only update the stored accuracy; the heading and timestamps stay
        // unchanged.
        if (event.accuracy < SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {
            accuracy = event.accuracy;
            return;
        }

        float[] rotation = event.values;
        SensorManager.getRotationMatrixFromVector(rotationMatrix, rotation);

        int rotationRotation = windowManager.getDefaultDisplay().getRotation();
        int axisA;
        int axisB;
        // Axes are remapped so the azimuth follows the top of the screen in each display rotation;
        // ROTATION_0 keeps the device axes.
        if (rotationRotation == android.view.Surface.ROTATION_90) {
            axisA = SensorManager.AXIS_Y;
            axisB = SensorManager.AXIS_MINUS_X;
        } else if (rotationRotation == android.view.Surface.ROTATION_180) {
            axisA = SensorManager.AXIS_MINUS_X;
            axisB = SensorManager.AXIS_MINUS_Y;
        } else if (rotationRotation == android.view.Surface.ROTATION_270) {
            axisA = SensorManager.AXIS_MINUS_Y;
            axisB = SensorManager.AXIS_X;
        } else {
            axisA = SensorManager.AXIS_X;
            axisB = SensorManager.AXIS_Y;
        }

        SensorManager.remapCoordinateSystem(rotationMatrix, axisA, axisB, remappedMatrix);
        SensorManager.getOrientation(remappedMatrix, orientation);

        double currentHeading = AreaUtils.normalizeAngle(Math.toDegrees(orientation[0]));
        double filteredHeading = currentHeading;

        // Suavização exponencial pelo menor arco entre o rumo anterior e o atual.
        if (Double.isFinite(smoothedHeading)) {
            double anteriorNormalized = AreaUtils.normalizeAngle(smoothedHeading);
            double currentNormalized = AreaUtils.normalizeAngle(currentHeading);
            // delta is the signed shortest turn, from -180 up to 180. From 350 to 10 degrees it
            // gives (10-350+540)%360-180 = 20, and 0.4 of that moves the heading to 358 instead of
            // swinging back through 180.
            double delta = ((currentNormalized - anteriorNormalized + 540.0) % 360.0) - 180.0;
            filteredHeading = smoothedHeading + delta * 0.4;
            filteredHeading = AreaUtils.normalizeAngle(filteredHeading);
        }

        smoothedHeading = filteredHeading;
        accuracy = event.accuracy;
        lastUpdate = now;
        lastSampleTime = now;
        sampleCount++;
        listener.run();
    }
}
