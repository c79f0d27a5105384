// Stand-in for a Play services task completion listener under the name the code calls: dispatch()
// hands it the finished task.
package tasks;

public interface CallbackTask {
    void dispatch(DrainEvent task);
}
