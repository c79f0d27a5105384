// Stand-in for ML Kit's default task-queue component (what its component registrar makes for kind 4)
// under the name the code calls: each queue it makes runs its tasks one at a time, in order.
package app.task;


public class DefaultTaskFactory {
}
