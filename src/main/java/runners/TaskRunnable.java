package runners;

import app.overlay.AreasMapTask;
import app.overlay.CommunityApi;
import app.overlay.CommunityReports;
import app.overlay.CopilotGeo;
import app.overlay.OfferRecord;
import app.overlay.TerritoryIndex;
import app.tasks2.BackgroundTask;
import br.com.obrevex.copilot.AreasMapActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

import org.json.JSONObject;

/**
 * Tarefas do mapa de áreas por tipo: 21 abre um resultado da busca (a área passada), 22 carrega na
 * thread de fundo a base territorial, as células com relatos ou da base inicial e o estado de cada
 * uma, e entrega tudo à tela.
 */
public final class TaskRunnable implements Runnable {
    public final AreasMapActivity activity;
    public final int kind;
    public final Object value;

    public TaskRunnable(AreasMapActivity activity, int kind, Object value) {
        this.activity = activity;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 21: {
                OfferRecord area = (OfferRecord) value;
                activity.searchInput.clearFocus();
                activity.searchResults.removeAllViews();
                activity.selectArea(area.name, true);
                return;
            }
            default: {
                TreeSet<String> codes = (TreeSet<String>) value;
                try {
                    TerritoryIndex index = new TerritoryIndex(activity);
                    // The selected cells join the index, so a territory framed from the indicator
                    // finds them.
                    index.setExtraCodes(codes);
                    index.getMatch(codes);
                    JSONObject states = CommunityApi.withSeedCells(activity, CommunityReports.loadRecentCells(activity));
                    ArrayList<OfferRecord> areas = new ArrayList<>(index.features);
                    Iterator<String> ids = states.keys();
                    while (ids.hasNext()) {
                        String id = ids.next();
                        if (CopilotGeo.isValidCellId(id)) {
                            areas.add(new OfferRecord(CopilotGeo.buildCellBoundary(id)));
                        }
                    }
                    activity.mainHandler.post(new BackgroundTask(activity, index, areas, states, 5));
                } catch (Exception | LinkageError error) {
                    activity.mainHandler.post(new AreasMapTask(activity, 18));
                }
                return;
            }
        }
    }
}
