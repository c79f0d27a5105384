// Stand-in for androidx lifecycle's MutableCreationExtras under the name the code calls.
package extras;

public class MutableExtras extends Extras {
    public MutableExtras() {
    }

    public MutableExtras(Extras initial) {
        map.putAll(initial.map);
    }
}
