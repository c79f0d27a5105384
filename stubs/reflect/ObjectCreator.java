// Stand-in for Gson's ObjectConstructor under the name the camera-compat code calls: makes a new
// empty instance of one type. The same contract as creators.ObjectCreator, so either name serves.
package reflect;

public interface ObjectCreator extends creators.ObjectCreator {
    @Override
    Object construct();
}
