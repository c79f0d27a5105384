// Stand-in for Gson's constructor that reports why a type cannot be built, under the name the code
// calls: construct() throws with the message it was made with.
package creators;

public final class ErrorCreator implements ObjectCreator {
    public final int kind;
    public final String message;

    public ErrorCreator(int kind, String message) {
        this.kind = kind;
        this.message = message;
    }

    @Override
    public Object construct() {
        throw new IllegalStateException(this.message);
    }
}
