// Stand-in for Play services' Continuation under the renamed name the code calls: a(task) gives the result of
// the next task from the finished one.
package g2;

public interface a_2 {
    Object a(k_2 task);
}
