// Stand-in for Dagger's Factory (a Provider of one kind of object) under the shortened name the code calls.
package p1;

public interface b extends O2.a_2 {
    @Override
    Object get();
}
