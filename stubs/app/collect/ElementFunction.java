// Stand-in for Guava's Function under the name the code calls: maps one element to another.
package app.collect;

public interface ElementFunction {
    Object apply(Object input);
}
