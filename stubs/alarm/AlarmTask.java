// Stand-in for an androidx background task run with one argument, under the name the code calls.
package alarm;

public interface AlarmTask {
    void execute(Object argument);
}
