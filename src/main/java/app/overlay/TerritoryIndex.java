/*
 * Loads a gzipped JSON territory base from assets, builds a grid index of its features and keeps
 * the coverage polygons with their bounding box. Each feature, base or extra, is registered in
 * every 0.02-degree cell its bounding box touches, keyed by cellKey. setExtraCodes rebuilds the
 * extra features from "h3:" codes and drops the cached match. getMatch then gathers, into a
 * TerritoryMatch, the geometries whose names are in a code set, and reuses the previous match
 * while the set is unchanged. containsPoint and rayCrossing test a point against flat coordinate
 * rings.
 */
package app.overlay;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Índice espacial dos territórios carregados do asset IBGE e das células H3 extras.
 */
public final class TerritoryIndex {
    /**
     * Grid cell size in degrees; a coordinate falls in column floor(value / CELL).
     */
    public static final double CELL = 0.02;

    public final ArrayList<OfferRecord> features = new ArrayList<>();
    public final ArrayList<OfferRecord> extraFeatures = new ArrayList<>();
    /**
     * Uses the same cell grid as cellIndex but holds only the extra features; setExtraCodes
     * rebuilds it in full.
     */
    public final HashMap<Long, List<OfferRecord>> extraIndex = new HashMap<>();
    public Set<String> extraCodes = Collections.emptySet();
    /**
     * Ordered as min longitude, min latitude, max longitude, max latitude. The array starts
     * inverted so the first coverage point replaces every entry, and it stays inverted if coverage
     * has no points.
     */
    public final double[] bounds = new double[]{180.0, 90.0, -180.0, -90.0};
    public final HashMap<Long, List<OfferRecord>> cellIndex = new HashMap<>();

    public TerritoryIndex(Context context) throws IOException, JSONException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (InputStream input = new GZIPInputStream(context.getAssets().open("community/rj-ibge-2022.bin"))) {
            byte[] buffer = new byte[16 * 1024];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
                // Decompression stops with an exception once more than 12 MiB have accumulated,
                // which bounds the memory the decompressed text can take.
                if (output.size() > 12 * 1024 * 1024) {
                    throw new IllegalStateException("Base territorial excede o limite.");
                }
            }
        }
        JSONObject json = new JSONObject(output.toString(StandardCharsets.UTF_8.name()));

        if (json.getInt("schema") != 1) {
            throw new IllegalStateException("Base territorial incompatível.");
        }

        JSONArray geometries = json.getJSONArray("features");
        // The base must hold exactly 1724 features; any other count is rejected.
        if (geometries.length() != 1724) {
            throw new IllegalStateException("Base territorial incompleta.");
        }

        for (int index = 0; index < geometries.length(); index++) {
            OfferRecord feature = new OfferRecord(geometries.getJSONArray(index));
            features.add(feature);

            // values[0] and values[2] serve as the x range, and values[1] and values[3] as the y
            // range. An x range from -43.21 to -43.17 spans columns -2161 to -2159, so the feature
            // is added to three columns.
            int minCellX = (int) Math.floor(feature.values[0] / CELL);
            int maxCellX = (int) Math.floor(feature.values[2] / CELL);
            int minCellY = (int) Math.floor(feature.values[1] / CELL);
            int maxCellY = (int) Math.floor(feature.values[3] / CELL);

            for (int x = minCellX; x <= maxCellX; x++) {
                for (int y = minCellY; y <= maxCellY; y++) {
                    cellIndex.computeIfAbsent(cellKey(x, y), ignored -> new ArrayList<>()).add(feature);
                }
            }
        }

        // coverage is assigned here, before the loop below reads it to fill bounds.
        coverage = parseCoverage(json.getJSONArray("coverage"));

        for (double[][] polygon : coverage) {
            for (double[] ring : polygon) {
                for (int index = 0; index < ring.length; index += 2) {
                    bounds[0] = Math.min(bounds[0], ring[index]);
                    bounds[1] = Math.min(bounds[1], ring[index + 1]);
                    bounds[2] = Math.max(bounds[2], ring[index]);
                    bounds[3] = Math.max(bounds[3], ring[index + 1]);
                }
            }
        }
    }

    /** Chave da célula: x nos 32 bits altos, y nos 32 bits baixos. */
    public static long cellKey(int x, int y) {
        // y is masked to its low 32 bits because a negative int would otherwise widen to all ones
        // in the high half. Without the mask, y=-1 would flip every bit of x.
        return (((long) x) << 32) ^ (y & 0xffffffffL);
    }

    /**
     * Verifica se o ponto está em algum polígono: dentro do primeiro anel (externo)
     * e fora de todos os demais anéis (buracos).
     */
    public static boolean containsPoint(double[][][] polygons, double longitude, double latitude) {
        // Returns true on the first polygon that contains the point; an empty array gives false.
        for (double[][] polygon : polygons) {
            if (!rayCrossing(polygon[0], longitude, latitude)) continue;
            boolean inner = false;
            for (int ring = 1; ring < polygon.length; ring++) {
                if (rayCrossing(polygon[ring], longitude, latitude)) {
                    inner = true;
                    break;
                }
            }
            if (!inner) return true;
        }
        return false;
    }

    public static double[][][] parseCoverage(JSONArray coverage) throws JSONException {
        double[][][] polygons = new double[coverage.length()][][];
        for (int polygon = 0; polygon < coverage.length(); polygon++) {
            JSONArray rings = coverage.getJSONArray(polygon);
            polygons[polygon] = new double[rings.length()][];
            for (int ring = 0; ring < rings.length(); ring++) {
                JSONArray points = rings.getJSONArray(ring);
                // The first two numbers of each point become the ring's x and y, and a ring with
                // fewer than 4 points is rejected.
                double[] coordinates = new double[points.length() * 2];
                if (points.length() < 4) {
                    throw new IllegalStateException("Polígono incompleto.");
                }
                for (int index = 0; index < points.length(); index++) {
                    coordinates[index * 2] = points.getJSONArray(index).getDouble(0);
                    coordinates[index * 2 + 1] = points.getJSONArray(index).getDouble(1);
                }
                polygons[polygon][ring] = coordinates;
            }
        }
        return polygons;
    }

    /** Teste par-ímpar (ray casting) do ponto contra um anel no formato [x0, y0, x1, y1, ...]. */
    public static boolean rayCrossing(double[] ring, double longitude, double latitude) {
        boolean inside = false;
        // previous starts at the last pair, so the closing edge from the last vertex back to the
        // first is tested too.
        for (int current = 0, previous = ring.length - 2; current < ring.length; previous = current, current += 2) {
            double currentX = ring[current];
            double currentY = ring[current + 1];
            double previousX = ring[previous];
            double previousY = ring[previous + 1];
            // The y test is true only when the edge straddles the horizontal line through the
            // point, which also ensures previousY differs from currentY before the division. Each
            // crossing east of the point toggles the result. For the unit square and point (0.5,
            // 0.5), only the edge at x=1 lies east, so one crossing means inside.
            if ((currentY > latitude) != (previousY > latitude)
                    && longitude < (latitude - currentY) * (previousX - currentX) / (previousY - currentY) + currentX) {
                inside = !inside;
            }
        }
        return inside;
    }

    public final double[][][] coverage;
    public int version;
    public TerritoryMatch cachedMatch;
    public Set<String> lastCodes = Collections.emptySet();

    public final void getMatch(Set<String> territoryCodes) {
        // An unchanged code set reuses the cached match. setExtraCodes nulls cachedMatch, so new
        // extra geometries are picked up even when the codes are the same.
        if (cachedMatch != null && territoryCodes.equals(lastCodes)) {
            return;
        }
        ArrayList<double[][][]> geometries = new ArrayList<>();
        ArrayList<OfferRecord> allFeatures = new ArrayList<>(features);
        allFeatures.addAll(extraFeatures);
        for (OfferRecord feature : allFeatures) {
            if (territoryCodes.contains(feature.name)) {
                geometries.add(feature.matrix);
            }
        }
        cachedMatch = new TerritoryMatch(geometries);
        // A copy is kept so later changes to the caller's set cannot alter the set compared above.
        lastCodes = new HashSet<>(territoryCodes);
    }

    public final void setExtraCodes(Set<String> territoryCodes) throws JSONException {
        TreeSet<String> normalized = new TreeSet<>();
        // Only codes starting with "h3:" are kept, in sorted order; every other code is ignored
        // here.
        for (String territoryCode : territoryCodes) {
            if (territoryCode.startsWith("h3:")) {
                normalized.add(territoryCode);
            }
        }
        // An identical set returns without rebuilding anything or dropping the cached match. This
        // includes an empty set when no extras exist.
        if (normalized.equals(extraCodes)) return;

        // The new features are built before anything is cleared, so a JSONException from one code
        // leaves the previous extras, index and codes in place.
        ArrayList<OfferRecord> rebuilt = new ArrayList<>();
        for (String territoryCode : normalized) {
            rebuilt.add(new OfferRecord(CopilotGeo.buildCellBoundary(territoryCode)));
        }
        extraFeatures.clear();
        extraFeatures.addAll(rebuilt);
        extraIndex.clear();
        extraCodes = normalized;
        cachedMatch = null;

        // Extra features are indexed with the same cell scheme the constructor uses for the base
        // features.
        for (OfferRecord feature : extraFeatures) {
            for (int x = (int) Math.floor(feature.values[0] / CELL); x <= (int) Math.floor(feature.values[2] / CELL); x++) {
                for (int y = (int) Math.floor(feature.values[1] / CELL); y <= (int) Math.floor(feature.values[3] / CELL); y++) {
                    extraIndex.computeIfAbsent(cellKey(x, y), ignored -> new ArrayList<>()).add(feature);
                }
            }
        }
    }
}
