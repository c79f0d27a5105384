// Stand-in for androidx's TraceCompat section naming under the name the code calls: section names are
// cut to the 127 characters that Trace accepts.
package support;

public final class TraceNames {
    private TraceNames() {
    }

    public static String sectionName(String name) {
        return name.length() <= 127 ? name : name.substring(0, 127);
    }
}
