// Stand-in for datatransport's WorkScheduler (schedules uploads of stored events) under the shortened name the
// code calls (a type only).
package t1;

public interface c_2 {
}
