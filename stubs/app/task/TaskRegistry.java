// Stand-in for an ML Kit component looked up by class from the component container, under the name
// the code calls: a registry of named tasks.
package app.task;

import java.util.LinkedHashMap;
import java.util.Map;

public class TaskRegistry {
    private final LinkedHashMap tasks = new LinkedHashMap();

    public synchronized void register(String name, Object task) {
        tasks.put(name, task);
    }

    public synchronized Object lookup(String name) {
        return tasks.get(name);
    }

    public synchronized Map all() {
        return new LinkedHashMap(tasks);
    }
}
