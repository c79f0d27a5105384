// Stand-in for androidx lifecycle's ViewModelProvider key holder under the name the code calls: b_2 is
// the extras key of the view model's key.
package androidx.lifecycle;

public class W_2 {
    public static final Object b_2 = new Object() {
        @Override
        public String toString() {
            return "ViewModelProvider.VIEW_MODEL_KEY";
        }
    };

    private W_2() {
    }
}
