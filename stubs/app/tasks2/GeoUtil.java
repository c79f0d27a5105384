// Stand-in for CameraX's default surface processor (DefaultSurfaceProcessor) under the name the code
// calls: its GL renderer stage, initialised once with a dynamic range and shader overrides.
package app.tasks2;

public class GeoUtil {
    public final L.f.Stage helper = new L.f.Stage();
}
