// Stand-in for the install referrer client under the name the code calls: a connection that can be
// ended, answering the referrer details it was given (empty unless set).
package session;

public class ClientHandle {
    public boolean connected;
    public String referrer = "";
    public long clickTimestampSeconds;
    public long installBeginTimestampSeconds;

    public void endConnection() {
        connected = false;
    }
}
