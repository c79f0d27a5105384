// Stand-in for CameraX's Timebase under the name the code calls: the clock an encoder's timestamps
// come from.
package app.tasks;

public enum ClockSource {
    UPTIME,
    REALTIME
}
