// Stand-in for the transform an AsyncFunction of CameraX hands on to (input to a future of the
// output) under the name the code calls.
package app.pipeline;

public interface AsyncTransform {
    Object transform(Object input);
}
