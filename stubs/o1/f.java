// Stand-in for datatransport's BackendRegistry (the transport backends by name) under the shortened name the
// code calls (a type only).
package o1;

public interface f {
}
