// Stand-in for the target geometry a JTS point-on-geometry query is run against, under the name the code calls.
package spatial;

public interface QueryTarget {
}
