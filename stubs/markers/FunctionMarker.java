// Stand-in for kotlin's Function marker interface under the name the code calls.
package markers;

public interface FunctionMarker {
}
