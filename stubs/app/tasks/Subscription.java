// Stand-in for a lifecycle observer registration under the name the code calls (an
// androidx.lifecycle LifecycleObserver that an EventOwner's registry holds).
package app.tasks;

import androidx.lifecycle.LifecycleObserver;

public interface Subscription extends LifecycleObserver {
}
