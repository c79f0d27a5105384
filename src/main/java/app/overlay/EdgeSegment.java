package app.overlay;

/**
 * One edge of an area ring, in degrees: from (lon1, lat1) to (lon2, lat2).
 */
public final class EdgeSegment {
    public final double lon1;
    public final double lat1;
    public final double lon2;
    public final double lat2;

    public EdgeSegment(double lon1, double lat1, double lon2, double lat2) {
        this.lon1 = lon1;
        this.lat1 = lat1;
        this.lon2 = lon2;
        this.lat2 = lat2;
    }
}
