// Stand-in for JTS's Polygonal marker interface under the name the code calls.
package app.geometry;

public interface GeoElement {
}
