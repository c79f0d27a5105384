package app.overlay;

import api.ApiClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class BodyBuilder implements JsonRequestHandler {
    public final int mode;
    public final org.json.JSONObject body;

    public BodyBuilder(org.json.JSONObject body, int mode) {
        this.mode = mode;
        this.body = body;
    }

    @Override
    public JSONObject request(ApiClient api) throws IOException, JSONException {
        // Mode 0 posts a copy, parsed from the body's string, with all counters zeroed, so the
        // caller's body stays unchanged. Other modes post the body as it is.
        switch (mode) {
            case 0:
                org.json.JSONObject obj = new org.json.JSONObject(body.toString());
                obj.put("workedMinutes", 0L);
                obj.put("revenueCents", 0L);
                obj.put("expensesCents", 0L);
                obj.put("acceptedRides", 0);
                obj.put("rejectedRides", 0);
                obj.put("completedRides", 0);
                obj.put("platformBreakdown", new org.json.JSONArray());
                return api.call("/api/km-entries", "POST", obj);
            default:
                return api.call("/api/entries", "POST", body);
        }
    }
}
