package sorting;

import app.overlay.OfferRecord;

import java.util.Comparator;
import java.util.Set;

/** Ordem das áreas desenhadas (tipo 2): as selecionadas primeiro, depois pelo id. */
public final class AreaComparator implements Comparator<OfferRecord> {
    public final int kind;
    public final Set<String> selected;

    public AreaComparator(int kind, Set<String> selected) {
        this.kind = kind;
        this.selected = selected;
    }

    @Override
    public final int compare(OfferRecord first, OfferRecord second) {
        boolean firstSelected = selected.contains(first.name);
        boolean secondSelected = selected.contains(second.name);
        if (firstSelected != secondSelected) return firstSelected ? -1 : 1;
        return first.name.compareTo(second.name);
    }
}
