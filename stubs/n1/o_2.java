// Stand-in for datatransport's SchedulingModule_WorkSchedulerFactory under the shortened name the code calls:
// a factory answering the work scheduler it was built with.
package n1;

public class o_2 implements p1.b {
    private final t1.c_2 scheduler;

    public o_2(t1.c_2 scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public Object get() {
        return scheduler;
    }
}
