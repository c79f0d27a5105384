/*
 * Pairs a child NodeTree with the GeoPoint stored for it in a parent's children map.
 */
package ui.layout;

import ui.model.GeoPoint;

public final class NodeEntry {
    public NodeTree node;
    public GeoPoint value;
}
