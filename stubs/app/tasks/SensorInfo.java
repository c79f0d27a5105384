// Stand-in for CameraX's CameraInfoInternal under the name the code calls: the facts of one camera
// that size calculations need.
package app.tasks;

public interface SensorInfo {
    /** Clockwise degrees the sensor image must turn to be upright: 0, 90, 180 or 270. */
    int getSensorOrientation();

    /** CameraSelector lens facing: 0 front, 1 back, 2 external. */
    int getLensFacing();
}
