// Stand-in for Kotlin's Function0 under the name the code calls; hands on to
// kotlin.jvm.functions.Function0.
package app.functions;

import kotlin.jvm.functions.Function0;

public interface NoArgFunction extends Function0<Object> {
    @Override
    Object invoke();
}
