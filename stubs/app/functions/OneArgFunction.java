// Stand-in for Kotlin's Function1 under the name the code calls; hands on to
// kotlin.jvm.functions.Function1.
package app.functions;

import kotlin.jvm.functions.Function1;

public interface OneArgFunction extends Function1<Object, Object> {
    @Override
    Object invoke(Object argument);
}
