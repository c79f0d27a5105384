// Stand-in for the androidx.lifecycle observer lambdas of Transformations under the name the code
// calls. Kind 1 hands each changed value to its MediatorTask.
package app.tasks;

import androidx.lifecycle.C_2;

import app.live.MediatorTask;

public final class AuthException implements C_2 {
    public final int kind;
    public final Object target;

    public AuthException(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onChanged(Object value) {
        switch (this.kind) {
            case 1:
                ((MediatorTask) this.target).invoke(value);
                return;
            default:
                throw new IllegalStateException("AuthException kind " + this.kind + " has no caller");
        }
    }
}
