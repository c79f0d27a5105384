// Stand-in for Kotlin's Function2 under the name the code calls; hands on to
// kotlin.jvm.functions.Function2.
package app.functions;

import kotlin.jvm.functions.Function2;

public interface TwoArgFunction extends Function2<Object, Object, Object> {
    @Override
    Object invoke(Object first, Object second);
}
