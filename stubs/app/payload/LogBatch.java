// Stand-in for datatransport's BatchedLogRequest under the name the code calls: the log requests one
// upload carries.
package app.payload;

import java.util.ArrayList;
import java.util.List;

public class LogBatch {
    public final List<Object> logRequests;

    public LogBatch(List<?> logRequests) {
        this.logRequests = new ArrayList<>(logRequests);
    }
}
