// Stand-in for the map library's shared call handle under the name the code calls (a type only).
package httpcore;

public class SharedHandle {
}
