// Stand-in for Guava's RegularImmutableList (its shared empty list) under the name the code calls.
package app.collect;

public final class ValueLists {
    public static final ValueList EMPTY_LIST = ValueList.of();

    private ValueLists() {
    }
}
