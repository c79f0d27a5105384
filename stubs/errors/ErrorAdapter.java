// Stand-in for Gson's constructor for types that cannot be instantiated, under the name the code
// calls: construct() throws with the message it was made with.
package errors;

import creators.ObjectCreator;

public final class ErrorAdapter implements ObjectCreator {
    public final int kind;
    public final String message;

    public ErrorAdapter(int kind, String message) {
        this.kind = kind;
        this.message = message;
    }

    @Override
    public Object construct() {
        throw new IllegalStateException(this.message);
    }
}
