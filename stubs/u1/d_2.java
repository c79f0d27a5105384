// Stand-in for datatransport's EventStore (persisted events awaiting upload) under the shortened name the code
// calls (a type only).
package u1;

public interface d_2 {
}
