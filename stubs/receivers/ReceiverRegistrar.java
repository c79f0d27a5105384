// Stand-in for androidx.core's ContextCompat.registerReceiver under the name the code calls: the same
// registration as app.receivers.ReceiverRegistrar.
package receivers;

public final class ReceiverRegistrar extends app.receivers.ReceiverRegistrar {
    private ReceiverRegistrar() {
    }
}
