// Stand-in for Play services' SuccessContinuation under the renamed name the code calls: a(result) gives the
// next task from a successful result.
package g2;

public interface g_2 {
    k_2 a(Object result);
}
