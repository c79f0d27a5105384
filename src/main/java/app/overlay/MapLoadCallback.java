package app.overlay;

import br.com.obrevex.copilot.AreasMapActivity;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.OnMapReadyCallback;
import org.maplibre.android.maps.u_2;
import org.maplibre.android.style.sources.GeoJsonSource;

import support.CameraUpdateFactory;

/**
 * Prepara o mapa quando ele fica pronto: guarda-o na tela, cria as fontes das áreas, da seleção, da
 * posição e do trajeto simulado, registra os ouvintes de câmera parada (atualiza as células) e de toque
 * (seleciona o hexágono tocado e abre sua avaliação), centraliza no Rio quando não há câmera salva e
 * libera as atualizações do mapa (initialized).
 */
public final class MapLoadCallback implements OnMapReadyCallback {
    private static final double RIO_LAT = -22.9068d;
    private static final double RIO_LNG = -43.1729d;

    public final AreasMapActivity activity;

    public MapLoadCallback(AreasMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(u_2 map) {
        if (!activity.isAlive()) return;
        activity.map = map;
        activity.areaSource = new GeoJsonSource("community-areas");
        activity.selectionSource = new GeoJsonSource("community-selection");
        activity.locationSource = new GeoJsonSource("community-location");
        activity.trailSource = new GeoJsonSource("community-trail");
        // The cells follow the camera; a tap selects the cell under it and opens its rating sheet.
        map.addOnCameraIdleListener(activity::scheduleMapUpdate);
        map.addOnMapClickListener(point -> {
            String id = CopilotGeo.toCellId(point.a(), point.b());
            activity.cacheArea(id);
            activity.selectArea(id, false);
            if (!id.equals(activity.selectedAreaId)) return false;
            activity.showAreaLevelDialog();
            return true;
        });
        // A restored camera keeps its position; a new map starts over the city.
        if (map.d.c().zoom == 0.0d) {
            map.a(CameraUpdateFactory.newLatLngZoom(new LatLng(RIO_LAT, RIO_LNG), 13.0d));
        }
        activity.initialized = true;
        activity.fitGridToView();
        if (!activity.selectedAreaId.isEmpty()) {
            activity.selectArea(activity.selectedAreaId, false);
        }
        activity.scheduleMapUpdate();
        activity.refreshAreas(false);
    }
}
