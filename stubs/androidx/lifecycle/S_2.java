// Stand-in for androidx lifecycle's ViewModelProvider.OnRequeryFactory under the name the code calls.
package androidx.lifecycle;

public interface S_2 extends V_2 {
    default void a(U_2 viewModel) {
    }
}
