// Stand-in for androidx camera2's StreamConfigurationMapCompat impl under the name the code calls:
// holds the wrapped value (the platform StreamConfigurationMap).
package locate;

public class ValueHolder {
    public Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }
}
