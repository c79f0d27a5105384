/*
 * Mutable pair holding a stream spec and a capture-session stream spec.
 */
package app.usecase;

import app.tasks.ConfigProperties;

public final class StreamSpecPair {
    public ConfigProperties sreamSpec;
    public ConfigProperties captureSessionStreamSpec;
}
