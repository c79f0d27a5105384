// Stand-in for datatransport's BackendRegistry under the name the code calls.
package backend;

public interface Backends {
}
