// Stand-in for datatransport's LogResponse under the name the code calls: reads the upload reply's
// "nextRequestWaitMillis".
package app.payload;

import java.io.IOException;
import java.io.Reader;

import org.json.JSONException;
import org.json.JSONObject;

public class LogResponse {
    public final long nextRequestMillis;

    public LogResponse(long nextRequestMillis) {
        this.nextRequestMillis = nextRequestMillis;
    }

    /** Parses the reply body; a missing or unreadable wait gives 0. */
    public static LogResponse parse(Reader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[4096];
        int n;
        while ((n = reader.read(buffer)) != -1) {
            text.append(buffer, 0, n);
        }
        String body = text.toString().trim();
        if (body.isEmpty()) {
            return new LogResponse(0L);
        }
        try {
            JSONObject json = new JSONObject(body);
            Object wait = json.opt("nextRequestWaitMillis");
            long millis = 0L;
            if (wait instanceof Number) {
                millis = ((Number) wait).longValue();
            } else if (wait instanceof String) {
                try {
                    millis = Long.parseLong((String) wait);
                } catch (NumberFormatException e) {
                    millis = 0L;
                }
            }
            return new LogResponse(millis);
        } catch (JSONException e) {
            throw new IOException("Invalid log response: " + e.getMessage(), e);
        }
    }
}
