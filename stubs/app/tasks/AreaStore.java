// Stand-in for the store DeferredTaskRunner kind 11 flushes, under the name the code calls (no code
// builds that kind).
package app.tasks;

public interface AreaStore {
    void flush();
}
