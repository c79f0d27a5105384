// Stand-in for the map SDK's tile provider enum under the name the code calls.
package app.tiles;

public enum MapProvider {
    Mapbox,
    MapTiler,
    MapLibre
}
