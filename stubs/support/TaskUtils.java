// Stand-in for Play services' Tasks helper under the name the code calls: a task already completed with a
// result.
package support;

import tasks.DrainEvent;

public final class TaskUtils {
    private TaskUtils() {
    }

    public static DrainEvent completed(Object result) {
        return DrainEvent.forResult(result);
    }
}
