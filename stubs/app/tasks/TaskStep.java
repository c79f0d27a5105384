// Stand-in for Play services' Continuation under another name the code calls: execute(task) gives the next
// task's result from the finished task.
package app.tasks;

public interface TaskStep {
    Object execute(DrainEvent task);
}
