// Stand-in for a renamed library holder that carries the crop bitmap of an OCR pass in its field Q
// (the only member the code reads; the reader recycles it when done).
package U0;

public class d_2 {
    public final Object Q;

    public d_2(Object Q) {
        this.Q = Q;
    }
}
