/*
 * Runs one callable for a host, loading the host first if needed. The outcome goes either to a
 * result listener or, when cancellation has been requested through the token, to the
 * characteristics object as a cancel. The token is checked before loading, between loading and the
 * call, after the call, and in the failure path. A cancellation seen at any of these points
 * therefore suppresses delivery of both the result and the error.
 */
package app.task;

import app.callback.DrainEvent;
import app.callback.ResultListener;
import app.enumset.EnumSetCreator;
import app.error.MlKitException;
import app.signin.CharacteristicsWrapper;
import app.sync.Lockable;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loads the host on first use and runs the callable, checking for cancellation before and after each step.
 */
public final class ExecutionTask implements Runnable {

  public final EnumSetCreator cancellationToken;

  public final OcrElement host;

  public final Callable callable;

  public final CharacteristicsWrapper characteristics;

  public final ResultListener callback;

  public ExecutionTask(
      OcrElement host,
      EnumSetCreator cancellationToken,
      CharacteristicsWrapper characteristics,
      Callable callable,
      ResultListener callback) {

    this.host = host;
    this.cancellationToken = cancellationToken;
    this.characteristics = characteristics;
    this.callable = callable;
    this.callback = callback;
  }

  @Override
  public final void run() {
    if (((DrainEvent) cancellationToken.delegate).isCancellationRequested()) {
      characteristics.cancel();
    } else {
      try {
        Object result;
        try {
          // The flag is set only after load returns, so a load that throws leaves it false and the
          // next run tries loading again.
          if (!((AtomicBoolean) host.loaded).get()) {
            Lockable lockable = (Lockable) host;
            synchronized (lockable) {
              lockable.loader.load();
            }
            ((AtomicBoolean) host.loaded).set(true);
          }
          if (((DrainEvent) cancellationToken.delegate).isCancellationRequested()) {
            characteristics.cancel();
            // Returning here skips the call entirely when cancellation arrives during loading.
            return;
          }
          result = callable.call();
        } catch (RuntimeException e) {
          // Runtime failures from loading or the call are rewrapped with a fixed message, while
          // checked exceptions from the call pass through unchanged.
          throw new MlKitException("Internal error has occurred when executing ML Kit tasks", e);
        }
        if (((DrainEvent) cancellationToken.delegate).isCancellationRequested()) {
          characteristics.cancel();
        } else {
          callback.setResult(result);
        }
      } catch (Exception e) {
        if (((DrainEvent) cancellationToken.delegate).isCancellationRequested()) {
          characteristics.cancel();
        } else {
          callback.setException(e);
        }
      }
    }
  }
}
