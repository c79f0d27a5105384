package app.overlay;

/** Resultado da geometria exata: dentro ou fora, distância em metros, rumo em graus e zona. */
public final class RouteResult {
    public final boolean inside;
    public final double distance;
    public final double bearing;
    public final String zone;

    public RouteResult(boolean inside, double distance, double bearing, String zone) {
        this.inside = inside;
        this.distance = distance;
        this.bearing = bearing;
        this.zone = zone;
    }
}
