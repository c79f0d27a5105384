// Stand-in for OkHttp's OkHttpClient.Builder under the name the code calls: collects the dispatcher.
package httpcore;

import dispatch.ConnectionConfig;

public class ClientBuilder {
    public ConnectionConfig connectionConfig = new ConnectionConfig();
}
