// Stand-in for CameraX's Config.OptionPriority under the name the code calls.
package app.tasks;

public enum OptionPriority {
    ALWAYS_OVERRIDE,
    HIGH_PRIORITY_REQUIRED,
    REQUIRED,
    OPTIONAL
}
