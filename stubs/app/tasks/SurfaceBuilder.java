// Stand-in for CameraX's AudioEncoderConfig.Builder under the name the code calls: the fields are
// set one by one and build() checks that each is there and makes the immutable config.
package app.tasks;

public class SurfaceBuilder {
    /** The built encoder settings. */
    public static final class EncoderConfig {
        public final String mimeType;
        public final int profile;
        public final ClockSource clockSource;
        public final int bitrate;
        public final int sampleRate;
        public final int channelCount;
        public final int audioFormat;

        EncoderConfig(SurfaceBuilder b) {
            this.mimeType = b.mimeType;
            this.profile = b.profile;
            this.clockSource = b.clockSource;
            this.bitrate = b.bitrate;
            this.sampleRate = b.sampleRate;
            this.channelCount = b.channelCount;
            this.audioFormat = b.audioFormat;
        }

        @Override
        public String toString() {
            return "AudioEncoderConfig{mimeType=" + mimeType + ", profile=" + profile + ", inputTimebase=" + clockSource
                    + ", bitrate=" + bitrate + ", sampleRate=" + sampleRate + ", channelCount=" + channelCount
                    + ", audioFormat=" + audioFormat + "}";
        }
    }

    public final int kind;
    public String mimeType;
    public Integer profile;
    public ClockSource clockSource;
    public Integer bitrate;
    public Integer sampleRate;
    public Integer channelCount;
    public Integer audioFormat;

    public SurfaceBuilder(int kind) {
        this.kind = kind;
    }

    public EncoderConfig build() {
        StringBuilder missing = new StringBuilder();
        if (mimeType == null) missing.append(" mimeType");
        if (profile == null) missing.append(" profile");
        if (clockSource == null) missing.append(" inputTimebase");
        if (bitrate == null) missing.append(" bitrate");
        if (sampleRate == null) missing.append(" sampleRate");
        if (channelCount == null) missing.append(" channelCount");
        if (audioFormat == null) missing.append(" audioFormat");
        if (missing.length() > 0) {
            throw new IllegalStateException("Missing required properties:" + missing);
        }
        return new EncoderConfig(this);
    }
}
