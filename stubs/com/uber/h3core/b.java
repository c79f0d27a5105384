// Stand-in for H3's core API under the shortened name the code calls; hands on to com.uber.h3core.H3Core
// (the H3 4.5.1 jar and its native library). Cell ids are the hexadecimal addresses.
package com.uber.h3core;

import com.uber.h3core.util.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class b {
    // The app builds its polygon covers at the cell size it uses everywhere.
    public static final int POLYGON_RESOLUTION = 9;

    public final H3Core core;

    public b(H3Core core) {
        this.core = core;
    }

    // Loads the native library; a machine without it surfaces as a LinkageError, as the callers expect.
    public static b h() {
        try {
            return new b(H3Core.newInstance());
        } catch (IOException e) {
            throw new UnsatisfiedLinkError("H3 native library unavailable: " + e.getMessage());
        }
    }

    // Whether the address names a valid cell.
    public boolean e(String cell) {
        return core.isValidCell(cell);
    }

    // The cell's center.
    public LatLng c(String cell) {
        return core.cellToLatLng(cell);
    }

    // The cell's area in square kilometres.
    public double a(String cell) {
        return core.cellArea(cell, AreaUnit.km2);
    }

    // The cell's boundary vertices.
    public List<LatLng> b(String cell) {
        return core.cellToBoundary(cell);
    }

    // The cells whose centers lie inside the polygon (with holes).
    public List<String> k(List<LatLng> points, List<List<LatLng>> holes) {
        return core.polygonToCellAddresses(points, holes, POLYGON_RESOLUTION);
    }

    // The cell containing a point at the given resolution.
    public String f(double lat, double lng, int res) {
        return core.latLngToCellAddress(lat, lng, res);
    }

    // The cell and its immediate neighbours.
    public List<String> d(String cell) {
        return core.gridDisk(cell, 1);
    }

    // The cell containing a point at the given resolution (the name AreasMapActivity calls).
    public String cellAt(double lat, double lng, int res) {
        return f(lat, lng, res);
    }

    // The cell and its immediate neighbours (the name AreasMapActivity calls).
    public List<String> cellsAround(String cell) {
        return new ArrayList<>(d(cell));
    }
}
