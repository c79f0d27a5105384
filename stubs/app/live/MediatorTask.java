// Stand-in for the androidx.lifecycle lambdas that feed a MediatorLiveData, under the name the code
// calls. Kind 0 sets the mediator's value.
package app.live;

public final class MediatorTask {
    public final int kind;
    public final Object target;

    public MediatorTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                ((SourceMediator) this.target).setValue(value);
                return null;
            default:
                throw new IllegalStateException("MediatorTask kind " + this.kind + " has no caller");
        }
    }
}
