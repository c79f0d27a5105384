// Stand-in for Gson's ObjectConstructor under the name the code calls: construct() makes a new
// instance.
package creators;

public interface ObjectCreator {
    Object construct();
}
