// Stand-in for a holder of one capture result under the name the code calls.
package results;

public final class ResultHolder {
    public final Object result;

    public ResultHolder(Object result) {
        this.result = result;
    }
}
