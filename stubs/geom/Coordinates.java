// Stand-in for JTS's coordinate array sequence under the name the code calls: holds the points of a
// line in order; EMPTY is the shared empty array.
package geom;

public class Coordinates {
    public static final Coordinate[] EMPTY = new Coordinate[0];

    public final Coordinate[] coordinates;

    public Coordinates(Coordinate[] coordinates) {
        this.coordinates = coordinates == null ? EMPTY : coordinates;
    }

    public Coordinate[] getCoordinates() {
        return coordinates;
    }
}
