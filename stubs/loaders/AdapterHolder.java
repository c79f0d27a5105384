// Stand-in for an ML Kit component that holds a lazily looked-up dependency, under the name the code
// calls.
package loaders;

import providers.Provider;

public class AdapterHolder {
    private final Provider provider;
    private Object value;

    public AdapterHolder(Provider provider) {
        this.provider = provider;
    }

    /** The dependency, looked up through the provider the first time only. */
    public synchronized Object get() {
        if (value == null) {
            value = provider.get();
        }
        return value;
    }
}
