// Stand-in for kotlin's Function0 under the name the code calls.
package functions;

public interface NoArgFunction {
    Object invoke();
}
