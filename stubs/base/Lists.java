// Stand-in for Guava's Lists (as ML Kit bundles it) under the name the code calls.
package base;

import java.util.AbstractList;
import java.util.List;
import java.util.RandomAccess;

import app.collect.Transform;

public final class Lists {
    private Lists() {
    }

    /**
     * A live view of the list with the function applied to each element as it is read; nothing is
     * copied, so changes to the list show through.
     */
    public static AbstractList transform(List fromList, Transform function) {
        if (fromList == null || function == null) {
            throw new NullPointerException();
        }
        return new TransformedList(fromList, function);
    }

    /**
     * The same view for a function in ML Kit's vision form (its i(Object) converts one element).
     */
    public static AbstractList transform(List fromList, vision.Transform function) {
        if (function == null) {
            throw new NullPointerException();
        }
        return transform(fromList, new Transform() {
            @Override
            public Object apply(Object input) {
                return function.i(input);
            }

            @Override
            public Object buildResult(Object input) {
                return function.i(input);
            }
        });
    }

    private static final class TransformedList extends AbstractList implements RandomAccess {
        private final List from;
        private final Transform function;

        TransformedList(List from, Transform function) {
            this.from = from;
            this.function = function;
        }

        @Override
        public Object get(int index) {
            return function.apply(from.get(index));
        }

        @Override
        public int size() {
            return from.size();
        }

        @Override
        public Object remove(int index) {
            return function.apply(from.remove(index));
        }

        @Override
        public void clear() {
            from.clear();
        }
    }
}
