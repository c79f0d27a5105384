// Stand-in for Guava's Function (as the Play services and ML Kit libraries bundle it) under the
// name the code calls.
package app.collect;

public interface Transform {
    Object apply(Object input);

    /** The same conversion as the result-building step of ML Kit's text parcels calls it. */
    Object buildResult(Object input);
}
