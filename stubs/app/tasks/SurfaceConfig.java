// Stand-in for CameraX's SurfaceConfig under the name the code calls: a surface's config type, size
// class and the stream use case it asks the camera for (value = the camera2 use-case constant).
package app.tasks;

public final class SurfaceConfig {
    public enum StreamUseCase {
        DEFAULT(0L), PREVIEW(1L), STILL_CAPTURE(2L), VIDEO_RECORD(3L), PREVIEW_VIDEO_STILL(4L), VIDEO_CALL(5L);

        public final Long value;

        StreamUseCase(long value) {
            this.value = value;
        }
    }

    public final int configType;
    public final int configSize;
    public final StreamUseCase useCase;

    public SurfaceConfig(int configType, int configSize, StreamUseCase useCase) {
        this.configType = configType;
        this.configSize = configSize;
        this.useCase = useCase == null ? StreamUseCase.DEFAULT : useCase;
    }
}
