// Stand-in for Gson's ReflectionAccessFilter under the name the code calls (the code only hands it round).
package app.collect;

public interface AccessFilter {
}
