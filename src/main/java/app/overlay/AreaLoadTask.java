package app.overlay;

import br.com.obrevex.copilot.AreasMapActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.maplibre.android.geometry.LatLngBounds;

/**
 * Monta, fora da thread principal, o GeoJSON das células visíveis com o nível de cada uma e o da área
 * selecionada, e o entrega às fontes do mapa. Um resultado de uma geração antiga é descartado.
 */
public final class AreaLoadTask implements Runnable {
    public final AreasMapActivity activity;
    public final ArrayList<OfferRecord> areas;
    public final int generation;
    public final JSONObject states;
    public final TreeSet<String> selected;
    public final HashSet<String> normalCodes;
    public final JSONObject levels;
    public final String selectedAreaId;
    public final boolean liveMode;
    public final LatLngBounds bounds;

    public AreaLoadTask(AreasMapActivity activity, ArrayList<OfferRecord> areas, int generation,
            JSONObject states, TreeSet<String> selected, HashSet<String> normalCodes, JSONObject levels,
            String selectedAreaId, boolean liveMode, LatLngBounds bounds) {
        this.activity = activity;
        this.areas = areas;
        this.generation = generation;
        this.states = states;
        this.selected = selected;
        this.normalCodes = normalCodes;
        this.levels = levels;
        this.selectedAreaId = selectedAreaId;
        this.liveMode = liveMode;
        this.bounds = bounds;
    }

    @Override
    public final void run() {
        String areaJson;
        String selectionJson;
        try {
            JSONArray features = new JSONArray();
            JSONArray selection = new JSONArray();
            for (OfferRecord area : areas) {
                JSONObject state = states.optJSONObject(area.name);
                // Level order: the user's own "normal" mark, then the driver's stored level, then the
                // community state, then the middle level.
                int level = normalCodes.contains(area.name) ? 1
                        : levels.has(area.name) ? levels.optInt(area.name, 2)
                        : state != null ? state.optInt("level", 2) : 2;
                JSONObject properties = new JSONObject()
                        .put("id", area.name)
                        .put("label", area.label)
                        .put("level", level)
                        .put("selected", selected.contains(area.name))
                        .put("pending", state != null && state.optBoolean("pending"))
                        .put("contributors", state == null ? 0 : state.optInt("contributors"))
                        .put("live", liveMode);
                JSONObject feature = AreasMapActivity.toGeoJsonFeature(area, properties);
                features.put(feature);
                if (area.name.equals(selectedAreaId)) selection.put(feature);
            }
            areaJson = new JSONObject().put("type", "FeatureCollection").put("features", features).toString();
            selectionJson = new JSONObject().put("type", "FeatureCollection").put("features", selection).toString();
        } catch (Exception | LinkageError error) {
            activity.mainHandler.post(new AreasMapTask2(activity, generation, 0));
            return;
        }
        activity.mainHandler.post(() -> {
            if (!activity.isAlive() || generation != activity.destroyGeneration) return;
            if (activity.areaSource != null) activity.areaSource.a(areaJson);
            if (activity.selectionSource != null) activity.selectionSource.a(selectionJson);
        });
    }
}
