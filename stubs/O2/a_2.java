// Stand-in for javax.inject's Provider (as datatransport's dagger code calls it) under the name the code calls.
package O2;

public interface a_2 {
    Object get();
}
