package app.overlay;

/**
 * Uma área de risco encontrada num endereço da oferta: a categoria da área ("pickup", "destination",
 * "market"), o papel do endereço ("embarque" ou "destino"), o endereço cadastrado da área, o texto
 * da oferta em que ela apareceu e se é uma área de atenção (comparação estrita) ou de mercado.
 */
public final class OfferText {
    public final String category;
    public final String role;
    public final String name;
    public final String address;
    public final boolean attention;

    public OfferText(String category, String role, String name, String address, boolean attention) {
        this.category = category;
        this.role = role;
        this.name = name;
        this.address = address;
        this.attention = attention;
    }
}
