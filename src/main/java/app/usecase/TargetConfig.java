/*
 * Declares two option keys, one typed String for a target name and one typed Class for a target
 * class.
 */
package app.usecase;

import app.tasks.BaseConfig;
import app.tasks.OptionKey;

public interface TargetConfig extends BaseConfig {
    public static final OptionKey TARGET_NAME = new OptionKey("camerax.core.target.name", String.class, null);
    public static final OptionKey TARGET_CLASS = new OptionKey("camerax.core.target.class", Class.class, null);
}
