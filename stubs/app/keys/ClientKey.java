// Stand-in for Play services' Api.ClientKey under the name the code calls: an identity token for
// one API's client, told apart by the kind it was made with.
package app.keys;

public final class ClientKey {
    public final int kind;

    public ClientKey(int kind) {
        this.kind = kind;
    }
}
