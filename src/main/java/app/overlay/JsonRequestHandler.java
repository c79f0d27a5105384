/*
 * Contract for a step that performs a request through an ApiClient and returns JSON.
 */
package app.overlay;

import api.ApiClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonRequestHandler {
    JSONObject request(ApiClient client) throws IOException, JSONException;
}
