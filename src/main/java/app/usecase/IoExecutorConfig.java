/*
 * Exposes one option key, typed as Executor, that configs use to look up the IO executor.
 */
package app.usecase;

import app.tasks.BaseConfig;
import app.tasks.OptionKey;

import java.util.concurrent.Executor;

public interface IoExecutorConfig extends BaseConfig {
    public static final OptionKey IO_EXECUTOR = new OptionKey("camerax.core.io.ioExecutor", Executor.class, null);
}
