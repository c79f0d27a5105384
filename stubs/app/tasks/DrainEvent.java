// Stand-in for Play services' Task under another name the code calls (what a TaskStep continuation is
// handed); part of the class line g2.k_2, app.tasks.DrainEvent, tasks.DrainEvent (which does the work).
package app.tasks;

public abstract class DrainEvent extends g2.k_2 {
    public abstract boolean isSuccessful();

    public abstract Object getResult();

    public abstract Exception getException();
}
