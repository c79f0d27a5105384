// Stand-in for the element type the shrinker named WindowInfo in PointCollection's type queries (only its
// runtime class is read).
package app.tasks;

public interface WindowInfo {
}
