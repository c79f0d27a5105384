package app.overlay;

import org.json.JSONArray;
import org.json.JSONException;

public final class OfferRecord {
    public final String name;
    public final String label;
    public final String code;
    public final double[] values;
    public final double[][][] matrix;

    /**
     * Expects [name, label, code, four-number array, coverage]; a missing or mistyped element
     * throws JSONException.
     */
    public OfferRecord(JSONArray array) throws JSONException {
        name = array.getString(0);
        label = array.getString(1);
        code = array.getString(2);

        // Only the first four bounds values are read; further ones are ignored.
        JSONArray bounds = array.getJSONArray(3);
        values = new double[]{
                bounds.getDouble(0),
                bounds.getDouble(1),
                bounds.getDouble(2),
                bounds.getDouble(3)
        };

        matrix = TerritoryIndex.parseCoverage(array.getJSONArray(4));
    }
}
