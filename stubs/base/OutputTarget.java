// Stand-in for CameraX's surface processor output target under the name the code calls.
package base;

public interface OutputTarget {
}
