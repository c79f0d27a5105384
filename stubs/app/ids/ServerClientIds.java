// Stand-in for the place the sign-in code takes its default server (web) client id from. The device
// has no Google configuration: the id is null unless one is set.
package app.ids;

public final class ServerClientIds {
    private static volatile String defaultId;

    private ServerClientIds() {
    }

    public static String defaultId() {
        return defaultId;
    }
}
