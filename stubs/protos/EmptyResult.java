// Stand-in for a protobuf message with no fields (the vision pipeline's empty result) under the
// name the code calls: its serialized form is zero bytes.
package protos;

public final class EmptyResult {
    private static final EmptyResult DEFAULT_INSTANCE = new EmptyResult();

    private EmptyResult() {
    }

    public static EmptyResult getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public byte[] toByteArray() {
        return new byte[0];
    }
}
