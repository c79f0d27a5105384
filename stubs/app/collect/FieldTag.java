// Stand-in for Firebase encoders' @Protobuf annotation under the name the code calls: a field's
// protobuf tag, attached to a field descriptor as a property.
package app.collect;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface FieldTag {
    int tag();
}
