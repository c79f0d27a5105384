/*
 * Builds the option set for a video capture use case and exposes it as use-case config. The
 * VideoConfigSource constructor wraps the source under VIDEO_OUTPUT and passes it to the
 * MutableOptions constructor. That constructor requires the key, pins the target class to
 * VideoStreamSession, records the capture type and adds a random target name if none is set. The
 * kind-2 constructor does the same target-class and name setup for CameraSession. setCaptureOption
 * adds camera request values at REQUIRED priority, and getUseCaseConfig wraps the current options
 * in a new VideoOutputOptions on every call.
 */
package camera.video;

import android.hardware.camera2.CaptureRequest;

import app.camera3.CameraSession;
import app.camera3.UseCaseProvider;

import app.tasks.ConfigFactory;
import app.tasks.ConfigProperties;
import app.tasks.ConfigProvider;
import app.tasks.MutableOptions;
import app.tasks.OptionKey;
import app.tasks.OptionPriority;
import app.tasks.ReadableConfig;
import app.tasks.UseCaseType;

import interop.CaptureRequestKeys;

import java.util.UUID;

import app.usecase.TargetConfig;

import videoconfig.VideoOutputOptions;

public final class VideoCaptureConfigBuilder implements ConfigProvider, UseCaseProvider {
    /**
     * Records which constructor ran; the MutableOptions constructor sets 0, the only kind for
     * which getMutableConfig returns the options.
     */
    public int kind;
    public final MutableOptions config;

    /**
     * Only kind 2 gets target class and target name defaults; every other kind just gets newly
     * created options.
     */
    public VideoCaptureConfigBuilder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 2:
                MutableOptions options = MutableOptions.create();
                this.config = options;
                OptionKey targetClassKey = TargetConfig.TARGET_CLASS;
                Class cls = (Class) options.retrieveOption(targetClassKey, null);
                // A different target class already present is rejected; an absent or equal class
                // passes and is then written as CameraSession.
                if (cls != null && !cls.equals(CameraSession.class)) {
                    throw new IllegalArgumentException("Invalid target class configuration for " + this + ": " + cls);
                }
                options.insertOption(targetClassKey, CameraSession.class);
                OptionKey targetNameKey = TargetConfig.TARGET_NAME;
                if (options.retrieveOption(targetNameKey, null) == null) {
                    // The default name is the canonical class name, a dash and a random UUID, so
                    // two builders get distinct names; a name already set is kept.
                    options.insertOption(targetNameKey, CameraSession.class.getCanonicalName() + "-" + UUID.randomUUID());
                    return;
                }
                return;
            default:
                this.config = MutableOptions.create();
                return;
        }
    }

    @Override
    public ReadableConfig getMutableConfig() {
        switch (this.kind) {
            case 0:
                return this.config;
            default:
                throw null;
        }
    }

    /**
     * The camera2 key is converted to an option key through CaptureRequestKeys, and REQUIRED
     * priority is attached to the stored value.
     */
    public void setCaptureOption(CaptureRequest.Key key, Object obj) {
        OptionPriority optionPriority = OptionPriority.REQUIRED;
        OptionKey optionKey = CaptureRequestKeys.optionFor(key);
        this.config.insertPrioritizedOption(optionKey, optionPriority, obj);
    }

    /**
     * The caller's options object becomes the config itself and is filled in place.
     */
    public VideoCaptureConfigBuilder(MutableOptions mutableOptions) {
        this.kind = 0;
        this.config = mutableOptions;
        OptionKey videoOutputKey = VideoOutputOptions.VIDEO_OUTPUT;
        // Validation runs before any insertion, so a rejected options set is left unchanged.
        if (!mutableOptions.options.containsKey(videoOutputKey)) {
            throw new IllegalArgumentException("VideoOutput is required");
        }
        OptionKey targetClassKey = TargetConfig.TARGET_CLASS;
        Class cls = (Class) mutableOptions.retrieveOption(targetClassKey, null);
        if (cls != null && !cls.equals(VideoStreamSession.class)) {
            throw new IllegalArgumentException("Invalid target class configuration for " + this + ": " + cls);
        }
        UseCaseType useCaseType = UseCaseType.VIDEO_CAPTURE;
        // The capture type is written without checking, replacing any earlier value.
        mutableOptions.insertOption(ConfigProperties.CAPTURE_TYPE, useCaseType);
        mutableOptions.insertOption(targetClassKey, VideoStreamSession.class);
        OptionKey targetNameKey = TargetConfig.TARGET_NAME;
        if (mutableOptions.retrieveOption(targetNameKey, null) == null) {
            mutableOptions.insertOption(targetNameKey, VideoStreamSession.class.getCanonicalName() + "-" + UUID.randomUUID());
        }
    }

    @Override
    public ConfigProperties getUseCaseConfig() {
        return new VideoOutputOptions(ConfigFactory.from(this.config));
    }

    public VideoCaptureConfigBuilder(VideoConfigSource videoConfigSource) {
        // Delegating here makes options built from a source pass the same VIDEO_OUTPUT and
        // target-class checks.
        this(withVideoOutput(videoConfigSource));
    }

    private static MutableOptions withVideoOutput(VideoConfigSource videoConfigSource) {
        MutableOptions options = MutableOptions.create();
        options.insertOption(VideoOutputOptions.VIDEO_OUTPUT, videoConfigSource);
        return options;
    }
}
