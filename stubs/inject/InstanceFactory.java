// Stand-in for dagger's InstanceFactory under the name the code calls: answers the instance it holds.
package inject;

public class InstanceFactory {
    private final Object instance;

    public InstanceFactory(Object instance) {
        this.instance = instance;
    }

    public Object get() {
        return instance;
    }
}
