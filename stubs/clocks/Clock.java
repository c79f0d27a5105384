// Stand-in for a library's wall-clock interface (Play services' Clock) under the name the code calls.
package clocks;

public interface Clock {
    /** Milliseconds since the epoch. */
    long now();
}
