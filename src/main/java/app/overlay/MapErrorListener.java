package app.overlay;

import br.com.obrevex.copilot.AreasMapActivity;

/*
 * Avisa quando o mapa nao consegue carregar as ruas; as marcacoes continuam salvas.
 */
public final class MapErrorListener implements org.maplibre.android.maps.D_2 {
    public final AreasMapActivity activity;

    public MapErrorListener(AreasMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void c() {
        // This callback only shows the message. The saved markings are not touched.
        activity.showMessage("Ruas indisponíveis. Verifique sua conexão; suas marcações permanecem salvas.");
    }
}
