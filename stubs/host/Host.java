// Stand-in for a library host type that the code only passes along (no member is called).
package host;

public interface Host {
}
