// Stand-in for the Play install-referrer client (InstallReferrerClient) under the name ComponentHolder
// calls: a connection that is set up at once (the result code 0 handed to the listener) and can be ended.
package session;

import java.util.function.IntConsumer;

public class ClientHandle {
    public boolean connected;

    public void startConnection(IntConsumer listener) {
        connected = true;
        listener.accept(0);
    }

    public void endConnection() {
        connected = false;
    }
}
