// Stand-in for a library dispatcher type that the code only passes along (no member is called).
package dispatch;

public interface Dispatcher {
}
