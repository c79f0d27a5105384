/*
 * Describes a recording quality profile that cannot change once built, along with its JSON form.
 * The hourly size is computed once in the constructor and reused by toJson.
 */
package app.overlay;

import org.json.JSONException;
import org.json.JSONObject;

// Estimativa de tamanho por hora de um perfil de qualidade, com áudio fixo de 96 kbps.
public final class QualityProfile {
    public final String id;
    public final String label;
    public final String resolution;
    public final int videoBitrate;
    public final long estimatedBytesPerHour;

    public QualityProfile(String id, String label, String resolution, int videoBitrate) {
        this.id = id;
        this.label = label;
        this.resolution = resolution;
        this.videoBitrate = videoBitrate;
        // Multiplies bits per second by 3600 s and divides by 8 to get bytes. For example,
        // 2,000,000 video bps gives 2,096,000 × 3600 / 8 = 943,200,000 bytes per hour. The long
        // literal makes the sum long before the multiplication, so it cannot overflow an int.
        estimatedBytesPerHour = (videoBitrate + 96000L) * 3600L / 8L;
    }

    public final JSONObject toJson() {
        long hourly = estimatedBytesPerHour;
        JSONObject item = new JSONObject();
        try {
            item.put("id", id); item.put("label", label); item.put("resolution", resolution);
            item.put("videoBitrate", videoBitrate); item.put("audioBitrate", 96000L);
            item.put("estimatedBytesPerHour", hourly);
            // Gives the hours that fit in 8,000,000,000 bytes, about 8.48 for the example above.
            // The division is done in double, so it is not truncated.
            item.put("estimatedHoursAtDefaultCap", 8E09 / hourly);
        } catch (JSONException ignored) {}
        return item;
    }
}
