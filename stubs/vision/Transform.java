// Stand-in for ML Kit's shaded Guava Function (one value to another) under the name the code calls.
package vision;

public interface Transform {
    Object i(Object obj);
}
