// Stand-in for kotlin's Function2 under the name the code calls.
package functions;

public interface TwoArgFunction {
    Object invoke(Object a, Object b);
}
