// Stand-in for kotlin's outlined string concatenation under the name the code calls.
package app.camera;

public class Texts {
    private Texts() {
    }

    public static String concat(String first, String second) {
        return first + second;
    }
}
