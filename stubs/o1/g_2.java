// Stand-in for datatransport's TransportBackend under the shortened name the code calls (a type only).
package o1;

public interface g_2 {
}
