// Stand-in for datatransport's ClientHealthMetricsStore under the name the code calls.
package app.storage;

public interface ClientMetricsSource {
}
