// Stand-in for kotlin's Function1 under the name the code calls.
package functions;

public interface OneArgFunction {
    Object invoke(Object a);
}
