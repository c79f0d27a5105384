// Stand-in for kotlin's FunctionBase under the name the code calls.
package runtime;

public interface FunctionBase {
    int arity();
}
