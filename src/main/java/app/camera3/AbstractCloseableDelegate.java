/*
 * Wraps another CloseableStream, passing count, limit and snapshot queries straight to it. Closing
 * closes the wrapped stream first and then tells every registered listener. Listeners are added
 * under the lock, and close copies the set under that same lock, so a listener added during close
 * does not disturb the loop.
 */
package app.camera3;

import java.util.HashSet;
import java.util.Iterator;

public abstract class AbstractCloseableDelegate implements CloseableStream  {
  public final CloseableStream delegate;
  public final Object lock = new Object();
  public final HashSet listeners = new HashSet();

  public AbstractCloseableDelegate(CloseableStream prev) {
    delegate = prev;
  }

  @Override
  public int getCount() {
    return delegate.getCount();
  }

  @Override
  public int getLimit() {
    return delegate.getLimit();
  }

  @Override
  public void close() {
    delegate.close();
    HashSet set;
    synchronized (lock) {
      // The copy lets onClosed callbacks run outside the lock.
      set = new HashSet(listeners);
    }
    Iterator iter = set.iterator();

    while (iter.hasNext()) {
      Listener listener = (Listener)iter.next();
      listener.onClosed(this);
    }
  }

  public final void addListener(Listener listener) {
    synchronized (lock) {
      listeners.add(listener);
    }
  }

  @Override
  public Snapshot getSnapshot() {
    return delegate.getSnapshot();
  }
}
