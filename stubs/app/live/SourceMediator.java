// Stand-in for androidx.lifecycle's MediatorLiveData under the name the code calls: a LiveData fed by
// its sources, which it observes only while it has observers of its own.
package app.live;

import androidx.lifecycle.A_2;
import androidx.lifecycle.LiveData;

import app.collections.LinkedEntryMap;
import app.collections.MapEntry;

public class SourceMediator extends LiveData {
    /** Each source LiveData with its A_2 entry, in the order they were added. */
    public final LinkedEntryMap sources = new LinkedEntryMap();
    /** 1 while this mediator has observers, else 0. */
    public int activeCount;

    @Override
    public void setValue(Object value) {
        super.setValue(value);
    }

    @Override
    protected void onActive() {
        activeCount++;
        for (MapEntry entry = sources.start; entry != null; entry = entry.next) {
            A_2 source = (A_2) entry.value;
            source.a.observeForever(source);
        }
    }

    @Override
    protected void onInactive() {
        activeCount--;
        for (MapEntry entry = sources.start; entry != null; entry = entry.next) {
            A_2 source = (A_2) entry.value;
            source.a.removeObserver(source);
        }
    }
}
