// Stand-in for MapLibre's InvalidLatLngBoundsException under the name the code calls.
package app.live;

public class InvalidInputException extends RuntimeException {
    public final int count;

    public InvalidInputException(String message, int count) {
        super(message);
        this.count = count;
    }
}
