// Stand-in for CameraX's base option-holder interface (the parent of TargetConfig and
// IoConfig) under the name the code calls.
package app.tasks;

public interface BaseConfig extends ReadableConfig {
}
