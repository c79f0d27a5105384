// Stand-in for a library stream configuration type that the code only passes along (no member is
// called).
package streams;

public interface StreamConfig {
}
