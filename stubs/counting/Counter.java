// Stand-in for JTS BoundaryOp's Counter under the name the code calls: a mutable count.
package counting;

public class Counter {
    public int count;
}
