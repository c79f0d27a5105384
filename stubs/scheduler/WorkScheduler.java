// Stand-in for datatransport's WorkScheduler under the name the code calls.
package scheduler;

public interface WorkScheduler {
}
