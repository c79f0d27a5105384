// Stand-in for Play services' OnCompleteListener under the renamed name the code calls.
package g2;

public interface c_2 {
    void b(k_2 task);
}
