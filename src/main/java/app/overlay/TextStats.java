package app.overlay;

public final class TextStats {
    public final OfferData source;
    public final int textLength;
    public final int matchCount;
    public final int score;
    public final int lineCount;

    public TextStats(OfferData source, int lineCount, String text) {
        this.source = source;
        this.lineCount = lineCount;
        this.textLength = text == null ? 0 : text.length();
        // Null text counts as empty and yields zero matches. source must not be null.
        java.util.regex.Matcher matcher = br.com.obrevex.copilot.OfferAccessibilityService.TRIP_METRIC_PATTERN.matcher(text == null ? "" : text);
        int count = 0;
        while (matcher.find()) count++;
        this.matchCount = count;
        // Distance and duration weigh 4 each, the other fields 1 each, for a maximum of 11.
        // Example: distance, duration and rating give 9.
        this.score = (source.distanceKm == null ? 0 : 4) + (source.durationMinutes == null ? 0 : 4)
                + (source.rating == null ? 0 : 1) + (source.origin == null ? 0 : 1)
                + (source.destination == null ? 0 : 1);
    }
}
