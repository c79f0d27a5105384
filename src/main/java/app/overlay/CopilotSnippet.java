/*
 * Immutable snippet record with an id, a category, a text and a built-in flag, converted to and
 * from a JSONObject that uses those same four keys.
 */
package app.overlay;

import org.json.JSONException;
import org.json.JSONObject;

public final class CopilotSnippet {
    public final String id;
    public final String category;
    public final String text;
    public final boolean builtIn;

    public CopilotSnippet(String id, String category, String text, boolean builtIn) {
        // A null id or text becomes an empty string, while a null category is kept as null.
        this.id = id == null ? "" : id;
        this.category = category;
        this.text = text == null ? "" : text;
        this.builtIn = builtIn;
    }

    public static CopilotSnippet fromJson(JSONObject item) {
        if (item == null) return null;
        String id = item.optString("id", "").trim();

        String category = item.optString("category", "").trim();
        String text = item.optString("text", "").trim();

        // Items whose id, category or text is missing or only whitespace yield null, and a missing
        // builtIn reads as false.
        if (id.isEmpty() || category.isEmpty() || text.isEmpty()) return null;

        return new CopilotSnippet(id, category, text, item.optBoolean("builtIn", false));
    }

    /**
     * Writes the same keys fromJson reads, so a snippet parsed there writes back its trimmed
     * values.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("id", id)
                .put("category", category)
                .put("text", text)
                .put("builtIn", builtIn);
    }
}
