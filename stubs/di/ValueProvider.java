// Stand-in for dagger's Provider as datatransport uses it, under the name the code calls.
package di;

public interface ValueProvider {
    Object get();
}
