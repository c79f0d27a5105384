/*
 * Defers a credential callback onto an Executor: invoke never calls the target itself but queues a
 * runnable built from the target and the stored argument, chosen by kind, and returns
 * GeoUtil.INSTANCE.
 */
package app.credentials.playservices;

import app.credentials.api.CredentialCallback;
import app.credentials.api.CredentialPayload;
import app.credentials.errors.CredentialError;
import app.functions.NoArgFunction;
import app.tasks.TaskRunnable;
import app.util.GeoUtil;

import java.util.concurrent.Executor;

public final class ExecutorTask implements NoArgFunction {
    public final int kind;
    public final Object argument;
    public final Executor executor;
    public final CredentialCallback target;

    public ExecutorTask(Executor executor, CredentialCallback callback, Object argument, int kind) {
        this.kind = kind;
        this.executor = executor;
        this.target = callback;
        this.argument = argument;
    }

    @Override // app.functions.NoArgFunction
    public final Object invoke() {
        // Kinds 0 and 1 queue a TaskRunnable with codes 12 and 13, and kind 1 needs the argument
        // to be a CredentialPayload; other kinds treat it as a CredentialError passed to
        // ResultDeliveryTask type 1, which replaces a null error.
        switch (this.kind) {
            case 0:
                this.executor.execute(new TaskRunnable(this.target, 12, this.argument));
                return GeoUtil.INSTANCE;
            case 1:
                this.executor.execute(new TaskRunnable(this.target, 13, (CredentialPayload) this.argument));
                return GeoUtil.INSTANCE;
            default:
                this.executor.execute(new ResultDeliveryTask(this.target, (CredentialError) this.argument, 1));
                return GeoUtil.INSTANCE;
        }
    }
}
