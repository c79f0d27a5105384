// Stand-in for a CameraX source type under the name the code calls: only held (with an index and
// a config) by ComponentHolder; it declares nothing.
package app.component;

public interface Source {
}
