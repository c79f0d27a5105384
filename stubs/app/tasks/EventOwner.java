// Stand-in for androidx's LifecycleOwner under the name the code calls: getRegistry() gives the
// registry its observers (Subscriptions) are added to and removed from.
package app.tasks;

import java.util.ArrayList;
import java.util.List;

public interface EventOwner {
    Registry getRegistry();

    /** Keeps the registered subscriptions in the order they were added; a repeat is ignored. */
    final class Registry {
        private final List<Subscription> subscriptions = new ArrayList<>();

        public synchronized void register(Subscription subscription) {
            if (subscription == null) {
                throw new NullPointerException("subscription");
            }
            if (!this.subscriptions.contains(subscription)) {
                this.subscriptions.add(subscription);
            }
        }

        public synchronized void unregister(Subscription subscription) {
            this.subscriptions.remove(subscription);
        }
    }
}
