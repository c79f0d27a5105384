package app.overlay;

/**
 * Resultado de uma posição contra as áreas: a área mais próxima (ou null), a distância em metros até
 * a borda, o rumo em graus até ela, se a posição está dentro e se está perto da borda dentro da
 * precisão do GPS. zone é a zona da rota, quando houve cálculo de rota.
 */
public final class LocationFix {
    public final OfferRecord area;
    public final double distance;
    public final double bearing;
    public final boolean inside;
    public final boolean close;
    public String zone;

    public LocationFix(OfferRecord area, double distance, double bearing, boolean inside, boolean close) {
        this.area = area;
        this.distance = distance;
        this.bearing = bearing;
        this.inside = inside;
        this.close = close;
    }
}
