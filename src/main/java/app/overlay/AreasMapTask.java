/*
 * Runs one of many actions on an areas map screen, picked by an integer code fixed at
 * construction, so one Runnable type can be handed to buttons, handlers and menus. Most codes call
 * a single method on the activity or build a bottom sheet from views the activity creates. Several
 * sheets point their buttons back at new instances of this class with other codes: the menu code
 * 16 leads to codes 10, 11, 13, 14 and 15, and code 13 can lead to 19. Code 3 is the heavy path.
 * It works out the visible map region, filters and caps the known areas, copies the shared
 * selection and level state, and passes the work to a background executor. Any code outside 0 to
 * 21 saves the current selection.
 */
package app.overlay;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import br.com.obrevex.copilot.AreasMapActivity;
import br.com.obrevex.copilot.CommunityDemoService;
import br.com.obrevex.copilot.CommunityMonitorService;
import br.com.obrevex.copilot.R;
import app.tasks.PointCollection;
import camera.BoundsCameraUpdate;
import choice.ChoiceGroup;
import region.AreaPolygon;
import sorting.AreaComparator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;

/**
 * Each instance holds only an action code and the activity, so the same object can be run again
 * and does the same thing each time.
 */
public final class AreasMapTask implements Runnable {
    /**
     * Selects the branch in run; 0 to 21 are distinct actions, and any other value falls through
     * to the save branch.
     */
    public final int action;
    public final AreasMapActivity activity;

    public AreasMapTask(AreasMapActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Each case returns, so exactly one action runs per call.
        switch (action) {
            case 0: {
                if (activity.messageView != null) {
                    activity.messageView.setVisibility(View.GONE);
                }
                return;
            }
            case 1: {
                activity.filterSearchResults();
                return;
            }
            case 2: {
                activity.refreshAreas(false);
                return;
            }
            case 3: {
                AreasMapActivity mapToUpdate = activity;
                // Skips the whole update unless the screen is alive, the map exists,
                // initialization finished and an area snapshot is loaded; calling it earlier is a
                // no-op.
                if (mapToUpdate.isAlive() && mapToUpdate.map != null && mapToUpdate.initialized && mapToUpdate.areaSnapshot != null) {
                    // The counter is incremented before it is captured, so each dispatched load
                    // carries a value higher than all earlier ones. A failed JSON copy further
                    // down returns after this increment, so the counter still advances.
                    int generation = ++mapToUpdate.destroyGeneration;
                    org.maplibre.android.maps.H_2 projection = mapToUpdate.map.c;
                    View mapView = (org.maplibre.android.maps.F_2) projection.a;
                    float width = mapView.getWidth();
                    float height = mapView.getHeight();
                    // Visible region of the whole map view, ignoring padding
                    LatLng center = projection.b(new PointF((width - 0.0F) / 2.0F + 0.0F, (height - 0.0F) / 2.0F + 0.0F));
                    // The four view corners are each passed through projection together with the
                    // center. The loop below then measures every corner relative to that center.
                    LatLng topLeft = projection.b(new PointF(0.0F, 0.0F));
                    LatLng topRight = projection.b(new PointF(width, 0.0F));
                    LatLng bottomRight = projection.b(new PointF(width, height));
                    LatLng bottomLeft = projection.b(new PointF(0.0F, height));
                    ArrayList<LatLng> latLngs = new ArrayList<>();
                    latLngs.add(topRight);
                    latLngs.add(bottomRight);
                    latLngs.add(bottomLeft);
                    latLngs.add(topLeft);
                    // east and west start at 0 and are replaced only by a corner whose span beats
                    // the current maximum. north starts at -90 and south at 90, so the first
                    // corner always replaces both.
                    double east = 0.0;
                    double west = 0.0;
                    double north = -90.0;
                    double south = 90.0;
                    double maxWestSpan = 0.0;
                    double maxEastSpan = 0.0;
                    for (LatLng point : latLngs) {
                        double centerLon = org.maplibre.android.maps.H_2.a(center.getLongitude());
                        double pointLon = org.maplibre.android.maps.H_2.a(point.getLongitude());
                        double centerLat = org.maplibre.android.maps.H_2.a(center.getLatitude());
                        double pointLat = org.maplibre.android.maps.H_2.a(point.getLatitude());
                        double deltaLon = pointLon - centerLon;
                        double sinDeltaLon = Math.sin(deltaLon);
                        double cosPointLat = Math.cos(pointLat);
                        double cosCenterLat = Math.cos(centerLat);
                        double sinPointTimesCosCenter = Math.sin(pointLat) * cosCenterLat;
                        double sinCenterLat = Math.sin(centerLat);
                        double cosPointTimesSinCenter = Math.cos(pointLat) * sinCenterLat;
                        // Bearing from the center to the corner, in degrees
                        double bearing = Math.atan2(cosPointLat * sinDeltaLon, sinPointTimesCosCenter - Math.cos(deltaLon) * cosPointTimesSinCenter)
                                % 6.283185307179586 * 180.0 / 3.141592653589793;
                        // The eastward span from center to corner wraps past 360 when needed. For
                        // example, with the center at 10 and the corner at 12 the span is 2. With
                        // the center at 178 and the corner at -178 the span is 360 - 356 = 4, so a
                        // corner across the antimeridian still counts as a short eastward step.
                        if (bearing >= 0.0) {
                            double from = point.getLongitude();
                            double to = center.getLongitude();
                            double span = Math.abs(from - to);
                            if (!(from > to)) {
                                span = 360.0 - span;
                            }
                            if (span > maxEastSpan) {
                                east = point.getLongitude();
                                maxEastSpan = span;
                            }
                        } else {
                            // This mirrors the eastern case with the operands swapped, measuring
                            // the westward span from center to corner. The corner with the widest
                            // westward span becomes west.
                            double from = center.getLongitude();
                            double to = point.getLongitude();
                            double span = Math.abs(from - to);
                            if (!(from > to)) {
                                span = 360.0 - span;
                            }
                            if (span > maxWestSpan) {
                                west = point.getLongitude();
                                maxWestSpan = span;
                            }
                        }
                        if (north < point.getLatitude()) {
                            north = point.getLatitude();
                        }
                        if (south > point.getLatitude()) {
                            south = point.getLatitude();
                        }
                    }
                    AreaPolygon region;
                    // When east ends up numerically below west, the region crosses the
                    // antimeridian, and east is shifted by 360 so the bounds stay ordered. For
                    // example, east -179 and west 177 give an east edge of 181.
                    if (east < west) {
                        LatLngBounds theBounds2 = LatLngBounds.from(north, east + 360.0, south, west);
                        region = new AreaPolygon(topLeft, topRight, bottomLeft, bottomRight, theBounds2);
                    } else {
                        LatLngBounds theBounds = LatLngBounds.from(north, east, south, west);
                        region = new AreaPolygon(topLeft, topRight, bottomLeft, bottomRight, theBounds);
                    }
                    final LatLngBounds bounds = region.bounds;
                    final boolean liveMode = !mapToUpdate.simulating;
                    // The selection is copied into a sorted set, the normal-area codes and
                    // selected id are read now, and both JSON objects are rebuilt from their text.
                    // The background task therefore gets independent copies rather than the
                    // activity's live objects.
                    final TreeSet<String> selected = new TreeSet<>(mapToUpdate.selectedCodes);
                    final HashSet<String> normalCodes = CommunityHelper.getNormalAreas(mapToUpdate);
                    final String selectedAreaId = mapToUpdate.selectedAreaId;
                    JSONObject levels;
                    JSONObject states;
                    try {
                        levels = new JSONObject(mapToUpdate.areaLevels.toString());
                        states = new JSONObject(mapToUpdate.areaStates.toString());
                    } catch (Exception e) {
                        return;
                    }

                    ArrayList<OfferRecord> visibleAreas = new ArrayList<>();
                    // Per case 14, values holds a box as west, south, east, north. Only records
                    // whose name starts with "h3:" are considered. A record is kept when its box
                    // overlaps the bounds in latitude and in longitude, and when it is selected,
                    // has a state entry, or is the selected area.
                    for (OfferRecord record : mapToUpdate.areasById.values()) {
                        boolean isCell = record.name.startsWith("h3:");
                        if (isCell && record.values[3] >= bounds.getLatSouth()) {
                            double[] box = record.values;
                            // When west is at most east, longitude overlap needs both edge tests.
                            // In the wrapped case either test suffices, because the visible span
                            // covers both sides of the seam.
                            if (box[1] <= bounds.getLatNorth() && (bounds.getLonWest() <= bounds.getLonEast()
                                    ? box[2] >= bounds.getLonWest() && box[0] <= bounds.getLonEast()
                                    : box[2] >= bounds.getLonWest() || box[0] <= bounds.getLonEast())
                                    && (!isCell || selected.contains(record.name) || states.has(record.name) || selectedAreaId.equals(record.name))) {
                                visibleAreas.add(record);
                            }
                        }
                    }
                    // Sorting happens before truncation, so the 2400 records kept are the first
                    // ones in AreaComparator order, not an arbitrary subset.
                    visibleAreas.sort(new AreaComparator(2, selected));
                    if (visibleAreas.size() > 2400) {
                        visibleAreas = new ArrayList<>(visibleAreas.subList(0, 2400));
                    }
                    // The value 205 is used while simulating and 55 otherwise. map.e is called
                    // only when it differs from lastLevel, so repeated refreshes in the same mode
                    // skip that call.
                    int targetLevel = mapToUpdate.simulating ? 205 : 55;
                    if (targetLevel != mapToUpdate.lastLevel) {
                        mapToUpdate.lastLevel = targetLevel;
                        mapToUpdate.map.e(mapToUpdate.dp((float) 58), mapToUpdate.dp((float) targetLevel));
                    }
                    mapToUpdate.messageView.setVisibility(View.GONE);
                    // Everything the loader needs is passed by value, including the capped list,
                    // the generation, the copied state and the bounds. The summary is refreshed
                    // right after dispatch, without waiting for the load.
                    mapToUpdate.backgroundExecutor.execute(new AreaLoadTask(mapToUpdate, visibleAreas, generation, states, selected, normalCodes, levels, selectedAreaId, liveMode, bounds));
                    mapToUpdate.updateSummary();
                }
                return;
            }
            case 4: {
                AreasMapActivity mapToUpdate2 = activity;
                // Acts only while a location listener exists, so a late timeout after updates have
                // already stopped shows no message.
                if (mapToUpdate2.locationListener != null) {
                    mapToUpdate2.stopLocationUpdates();
                    mapToUpdate2.showMessage("Sem posição precisa. Você pode mover o mapa manualmente.");
                }
                return;
            }
            case 5: {
                AreasMapActivity mapToUpdate3 = activity;
                // This is back behavior: while simulating it leaves the simulation and keeps the
                // screen open, otherwise it closes the activity.
                if (mapToUpdate3.simulating) {
                    mapToUpdate3.stopSimulation();
                } else {
                    mapToUpdate3.finish();
                }
                return;
            }
            case 6: {
                activity.toggleSimulation();
                return;
            }
            case 7: {
                AreasMapActivity mapToUpdate4 = activity;
                // optBoolean yields false when "paused" is absent, so a missing status sends the
                // pause command.
                mapToUpdate4.startDemoService(CommunityDemoService.snapshotStatus(mapToUpdate4).optBoolean("paused") ? "community_demo_resume" : "community_demo_pause");
                return;
            }
            case 8: {
                AreasMapActivity mapToUpdate5 = activity;
                // Restarts the demo service when one is active for the current account, and
                // otherwise starts a local simulation through toggleSimulation.
                if (CommunityDemoService.isActiveForAccount(mapToUpdate5)) {
                    mapToUpdate5.startDemoService("community_demo_restart");
                } else {
                    mapToUpdate5.toggleSimulation();
                }
                return;
            }
            case 9: {
                activity.stopSimulation();
                return;
            }
            case 10: {
                AreasMapActivity mapToUpdate6 = activity;
                LinearLayout sheet = mapToUpdate6.createVerticalLayout();
                // Detach the search input and results from any previous sheet before reusing them.
                View searchParent = (View) mapToUpdate6.searchInput.getParent();
                if (searchParent instanceof ViewGroup) {
                    ((ViewGroup) searchParent).removeView(mapToUpdate6.searchInput);
                }
                // The results ScrollView is read from the tag of searchResults, so that tag must
                // already hold a ScrollView. Both views are removed from any old parent first,
                // because Android throws when a view that still has a parent is added to another.
                ScrollView searchScroll = (ScrollView) mapToUpdate6.searchResults.getTag();
                if (searchScroll.getParent() instanceof ViewGroup) {
                    ((ViewGroup) searchScroll.getParent()).removeView(searchScroll);
                }
                sheet.addView(mapToUpdate6.searchInput, new LinearLayout.LayoutParams(-1, mapToUpdate6.dp((float) 46)));
                sheet.addView(searchScroll, new LinearLayout.LayoutParams(-1, mapToUpdate6.dp((float) 220)));
                mapToUpdate6.showSheet("Buscar comunidade", sheet, null, null);
                // The text is cleared after the sheet is shown, then filterSearchResults runs, so
                // each opening starts from an unfiltered list.
                mapToUpdate6.searchInput.setText("");
                mapToUpdate6.searchInput.requestFocus();
                mapToUpdate6.filterSearchResults();
                return;
            }
            case 11: {
                AreasMapActivity mapToUpdate7 = activity;
                mapToUpdate7.dismissDialog();
                // The dialog is dismissed first, then the areas are refreshed with true; case 2
                // passes false for the same call.
                mapToUpdate7.refreshAreas(true);
                return;
            }
            case 12: {
                AreasMapActivity mapToUpdate8 = activity;
                LinearLayout sheet = mapToUpdate8.createVerticalLayout();
                // The distance setting defaults to 500 when absent.
                SettingsPanel settings = new SettingsPanel(mapToUpdate8, mapToUpdate8.theme, mapToUpdate8.settingsJson.optInt("distance", 500));
                sheet.addView(settings, new LinearLayout.LayoutParams(-1, -2));
                // The switch starts from the stored "sound" flag, which is false when missing. The
                // test button and hint below follow its state.
                final boolean soundEnabled = mapToUpdate8.settingsJson.optBoolean("sound");
                int theme = mapToUpdate8.theme.light ? R.style.Theme_Copilot_Dialog_Light : R.style.Theme_Copilot_Dialog_Dark;
                // The switch is built in a themed context so its base style matches the light or
                // dark dialog theme. Its text, font and tints are then set explicitly.
                Context switchContext = new ContextThemeWrapper(mapToUpdate8, theme);
                Switch strongSwitch = new Switch(switchContext);
                strongSwitch.setText("Alarme forte");
                strongSwitch.setTextColor(mapToUpdate8.theme.textColor);
                strongSwitch.setTextSize(14.0F);
                strongSwitch.setChecked(soundEnabled);
                strongSwitch.setPadding(0, mapToUpdate8.dp((float) 6), 0, mapToUpdate8.dp((float) 6));
                strongSwitch.setTypeface(Typeface.create(mapToUpdate8.getResources().getFont(R.font.inter), Typeface.BOLD));
                strongSwitch.setSplitTrack(false);

                // The first state set pairs with the first color in each array and the empty set
                // is the fallback, so thumb and track each show one color when checked and another
                // otherwise.
                final int[][] checkedStates = new int[][]{new int[]{16842912}, new int[0]};

                final int[] thumbColors = new int[]{-1546752, -1};
                strongSwitch.setThumbTintList(new ColorStateList(checkedStates, thumbColors));

                final int[] trackColors = new int[]{-5683712, mapToUpdate8.theme.hintColor};
                strongSwitch.setTrackTintList(new ColorStateList(checkedStates, trackColors));
                sheet.addView(strongSwitch, new LinearLayout.LayoutParams(-1, mapToUpdate8.dp((float) 48)));
                final int[] repeatOptions = new int[]{0, 30, 60, 300};
                // The index defaults to 2, the 60-second entry, which matches the default stored
                // value. A stored value that is not in the list also leaves 2. For example, 300
                // selects index 3, while 45 keeps 2.
                int repeatIndex = 2;
                for (int index = 0; index < 4; index++) {
                    if (repeatOptions[index] == mapToUpdate8.settingsJson.optInt("insideRepeatSeconds", 60)) {
                        repeatIndex = index;
                    }
                }
                final ChoiceGroup repeatGroup = mapToUpdate8.addSegmentedChoice(sheet, "Aviso enquanto estiver na área", new String[]{"Ao entrar", "30 segundos", "1 minuto", "5 minutos"}, repeatIndex);
                final int[] pauseOptions = new int[]{2, 5, 15};
                // The pause choice defaults to index 0, two minutes, and also stays there for any
                // unlisted stored value.
                int pauseIndex = 0;
                for (int index = 0; index < 3; index++) {
                    if (pauseOptions[index] == mapToUpdate8.settingsJson.optInt("pauseMinutes", 2)) {
                        pauseIndex = index;
                    }
                }
                final ChoiceGroup pauseGroup = mapToUpdate8.addSegmentedChoice(sheet, "Toque na seta: pausar por", new String[]{"2 minutos", "5 minutos", "15 minutos"}, pauseIndex);
                // The label and the seek bar both read "volume" with default 85, so they agree on
                // first display. The listener receives the label to update it as the bar moves.
                final TextView volumeLabel = mapToUpdate8.createTextView(("Volume do alerta · " + mapToUpdate8.settingsJson.optInt("volume", 85)) + "%", 13, true);
                volumeLabel.setPadding(0, mapToUpdate8.dp((float) 16), 0, 0);
                sheet.addView(volumeLabel);
                final SeekBar volumeSeek = new SeekBar(mapToUpdate8);
                volumeSeek.setMax(100);
                volumeSeek.setProgress(mapToUpdate8.settingsJson.optInt("volume", 85));
                volumeSeek.setContentDescription("Volume do alerta");
                volumeSeek.setProgressTintList(ColorStateList.valueOf(mapToUpdate8.theme.accentColor));
                volumeSeek.setThumbTintList(ColorStateList.valueOf(mapToUpdate8.theme.accentColor));
                sheet.addView(volumeSeek, new LinearLayout.LayoutParams(-1, mapToUpdate8.dp((float) 44)));
                AlertVolumeSeekListener volumeListener = new AlertVolumeSeekListener(mapToUpdate8, volumeLabel);
                volumeSeek.setOnSeekBarChangeListener(volumeListener);
                TextView alarmHint = mapToUpdate8.createTextView("Sem voz. Usa também o volume de alarmes do celular.", 11, false);
                alarmHint.setTextColor(mapToUpdate8.theme.iconColor);
                alarmHint.setPadding(0, mapToUpdate8.dp((float) 4), 0, mapToUpdate8.dp((float) 12));
                sheet.addView(alarmHint);
                final Button testButton = mapToUpdate8.createButton("Testar alarme", new app.tasks2.BackgroundTask(mapToUpdate8, strongSwitch, volumeSeek, alarmHint, 2));
                // The test button starts enabled only when the switch is on, and it is drawn at
                // half opacity when disabled. AlarmToggleListener receives the button and hint so
                // it can keep them in step later.
                testButton.setEnabled(strongSwitch.isChecked());
                testButton.setAlpha(strongSwitch.isChecked() ? 1.0f : 0.5f);
                sheet.addView(testButton, new LinearLayout.LayoutParams(-1, mapToUpdate8.dp((float) 48)));
                strongSwitch.setOnCheckedChangeListener(new AlarmToggleListener(mapToUpdate8, testButton, alarmHint));
                // The save action gets the live controls plus the option arrays alongside their
                // choice groups, so it has what it needs to map a chosen segment index back to a
                // stored value.
                mapToUpdate8.showSheet("Configurações do alerta", sheet, "Salvar configurações", new SurfaceImpl(mapToUpdate8, settings, strongSwitch, volumeSeek, repeatOptions, repeatGroup, pauseOptions, pauseGroup));
                return;
            }
            case 13: {
                AreasMapActivity mapToUpdate9 = activity;
                LinearLayout sheet = mapToUpdate9.createVerticalLayout();
                int[] minuteOptions = new int[]{2, 5, 15};

                for (int index = 0; index < 3; index++) {
                    int minutes = minuteOptions[index];
                    // Each button gets its own AreasMapTask2 carrying that button's minute count,
                    // so the three buttons differ only in the number passed.
                    mapToUpdate9.addMenuButton(sheet, minutes + " minutos", new AreasMapTask2(mapToUpdate9, minutes, 1));
                }

                // Estado atual dos alertas deve controlar a retoma exibida ao abrir a ação.
                if (CommunityMonitorService.isPaused()) {
                    // Code 19 toggles the pause, so offering it only while paused makes the button
                    // act as resume.
                    mapToUpdate9.addMenuButton(sheet, "Retomar alertas", new AreasMapTask(mapToUpdate9, 19));
                }

                mapToUpdate9.showSheet("Silenciar temporariamente", sheet, null, null);
                return;
            }
            case 14: {
                AreasMapActivity mapToUpdate11 = activity;
                mapToUpdate11.dismissDialog();
                // Simulation mode is set and the panels swapped before any area is chosen. If no
                // area can be found, the mode is still on but no tick is scheduled.
                mapToUpdate11.simulating = true;
                mapToUpdate11.simulationPanel.setVisibility(View.VISIBLE);
                mapToUpdate11.detailsPanel.setVisibility(View.GONE);
                // With no selected area, the camera target is turned into a cell id. A null target
                // leaves the id empty, and the rest of the branch is skipped.
                if (mapToUpdate11.selectedAreaId.isEmpty() && mapToUpdate11.map != null) {
                    LatLng target = mapToUpdate11.map.d.c().target;
                    if (target != null) {
                        mapToUpdate11.selectedAreaId = CopilotGeo.toCellId(target.getLatitude(), target.getLongitude());
                    }
                }
                if (!mapToUpdate11.selectedAreaId.isEmpty()) {
                    mapToUpdate11.cacheArea(mapToUpdate11.selectedAreaId);
                    OfferRecord area = mapToUpdate11.areasById.get(mapToUpdate11.selectedAreaId);
                    if (mapToUpdate11.map != null && area != null) {
                        double south = area.values[1];
                        double north = area.values[3];
                        double west = area.values[0];
                        double east = area.values[2];
                        PointCollection points = new PointCollection();
                        // The box is padded by 0.002 degrees on the south, west and east sides and
                        // by 0.016 on the north. For a south edge of -23.000 and a north edge of
                        // -22.990, the camera spans -23.002 to -22.974, leaving extra room above
                        // the area.
                        points.addPoint(new LatLng(area.values[1] - 0.002d, area.values[0] - 0.002d));
                        points.addPoint(new LatLng(area.values[3] + 0.016d, area.values[2] + 0.002d));
                        LatLngBounds areaBounds = points.toBounds();
                        int padding = mapToUpdate11.dp((float) 25);
                        mapToUpdate11.map.a(new BoundsCameraUpdate(areaBounds, padding, padding, padding, padding));
                    }
                    // Pending ticks are removed before posting, so repeated starts leave a single
                    // tick chain instead of stacking several.
                    mapToUpdate11.mainHandler.removeCallbacks(mapToUpdate11.simulationTick);
                    mapToUpdate11.mainHandler.post(mapToUpdate11.simulationTick);
                    mapToUpdate11.scheduleMapUpdate();
                }
                return;
            }
            case 15: {
                AreasMapActivity mapToUpdate13 = activity;
                LinearLayout sheet = mapToUpdate13.createVerticalLayout();
                TextView aboutText = mapToUpdate13.createTextView("A base inicial usa Médio nas comunidades mapeadas. É um ponto de partida, não uma avaliação de ocorrências. Médio e Alto são compartilhados; Normal remove cor e alertas apenas neste aparelho e nesta conta. A avaliação mais recente de motorista define o nível compartilhado na próxima consolidação.\n\nConsolidação: 30 min. Consulta: 15 min enquanto ativo. A consulta usa a região visualizada, sem enviar sua posição GPS ou trajeto.\n\nSeta e metros são referências em linha reta; use seu navegador para seguir pelas ruas.", 13, false);
                aboutText.setTextColor(mapToUpdate13.theme.iconColor);
                sheet.addView(aboutText);
                mapToUpdate13.showSheet("Sobre as áreas", sheet, null, null);
                return;
            }
            case 16: {
                AreasMapActivity mapToUpdate14 = activity;
                LinearLayout sheet = mapToUpdate14.createVerticalLayout();
                mapToUpdate14.addMenuButton(sheet, "Buscar comunidade", new AreasMapTask(mapToUpdate14, 10));
                mapToUpdate14.addMenuButton(sheet, "Atualizar região", new AreasMapTask(mapToUpdate14, 11));
                mapToUpdate14.addMenuButton(sheet, "Silenciar alertas", new AreasMapTask(mapToUpdate14, 13));
                mapToUpdate14.addMenuButton(sheet, "Simular funcionamento", new AreasMapTask(mapToUpdate14, 14));
                mapToUpdate14.addMenuButton(sheet, "Sobre o mapa", new AreasMapTask(mapToUpdate14, 15));
                mapToUpdate14.showSheet("Opções do mapa", sheet, null, null);
                return;
            }
            case 17: {
                activity.dismissDialog();
                return;
            }
            case 18: {
                // The loadingBase flag is cleared before the error is shown, so the loading state
                // no longer reports progress.
                activity.loadingBase = false;
                activity.showMessage("Não foi possível abrir as áreas. Reabra o mapa para tentar novamente.");
                return;
            }
            case 19: {
                AreasMapActivity mapToUpdate15 = activity;
                // The pause is flipped first, then the sheet is closed.
                CommunityMonitorService.togglePause();
                mapToUpdate15.dismissDialog();
                return;
            }
            case 20: {
                activity.requestLocation();
                return;
            }
            case 21: {
                activity.showAreaLevelDialog();
                return;
            }
            default: {
                AreasMapActivity mapToUpdate16 = activity;
                // Nothing is saved unless the session is valid.
                if (mapToUpdate16.isSessionValid()) {
                    try {
                        // The settings are rebuilt from their text with selectedIds and areaLevels
                        // overwritten. The activity's settingsJson is replaced only after
                        // saveSettings returns, so a failure leaves the old settings in memory and
                        // shows the error message instead.
                        JSONObject updated = new JSONObject(mapToUpdate16.settingsJson.toString()).put("selectedIds", new JSONArray(mapToUpdate16.selectedCodes)).put("areaLevels", mapToUpdate16.areaLevels);
                        CommunityHelper.saveSettings(mapToUpdate16, updated, true);
                        mapToUpdate16.settingsJson = updated;
                        Context appContext = mapToUpdate16.getApplicationContext();
                        // A sync task for the active account hash is queued on the shared
                        // executor. It is given the application context rather than the activity.
                        CommunityReports.executor.execute(new SyncTask(0, appContext, AccountContext.getActiveAccountHash(appContext)));
                        mapToUpdate16.updateSummary();
                        mapToUpdate16.showToast("Áreas salvas no aparelho.");
                    } catch (Exception e) {
                        mapToUpdate16.showMessage("Não foi possível salvar. Confira as áreas.");
                    }
                }
                return;
            }
        }
    }
}
