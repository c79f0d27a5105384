// Stand-in for Firebase components' ComponentContainer under the name the code calls: looks up a
// registered dependency by its class, now or later through a provider.
package inject;

import providers.Provider;

public interface ComponentContainer {
    Object get(Class type);

    Provider getProvider(Class type);
}
