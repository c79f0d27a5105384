// Stand-in for datatransport's TransportScheduleCallback under the name the code calls (a type only).
package events.callback;

public interface EventCallback {
    void onSchedule(Exception error);
}
