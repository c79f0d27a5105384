/*
 * Runs the suggestions query on the filtering thread and hands the resulting cursor to the adapter
 * when results are published. The adapter field is declared as OcrTextCollector but also cast to
 * SuggestionsAdapter, so the object held there must satisfy both types.
 */
package app.cursor;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

import app.widget.SuggestionsAdapter;

public final class SuggestionFilter extends Filter {

    public OcrTextCollector adapter;

    @Override
    public final FilterResults performFiltering(CharSequence constraint) {
        SuggestionsAdapter ad2 = (SuggestionsAdapter) (adapter);
        Cursor c = null;
        // A null constraint is queried as an empty string.
        String query = (constraint == null) ? "" : constraint.toString();
        // The query runs only while both the anchor view and its window are visible. Otherwise the
        // results come back empty.
        if (ad2.anchorView.getVisibility() == View.VISIBLE && ad2.anchorView.getWindowVisibility() == View.VISIBLE) {
            try {
                c = ad2.runQuery(ad2.queryProvider, query);
                // Calling getCount here fills the cursor window on the filtering thread rather
                // than later on the thread that publishes results.
                if (c != null) {
                    // Ensure the cursor window is filled
                    c.getCount();

                }
            } catch (RuntimeException e) {
                Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
                // A query that throws is logged and treated the same as no result.
                c = null;
            }
        }

        FilterResults results = new FilterResults();
        if (c != null) {
            results.count = c.getCount();
            results.values = c;
        } else {
            // A count of 0 with null values means no cursor, and publishResults then keeps the
            // current one.
            results.count = 0;
            results.values = null;
        }
        return results;
    }


    @Override
    public final void publishResults(CharSequence constraint, FilterResults results) {
        Cursor oldCursor = ((OcrTextCollector)adapter).cursor;
        // The cursor is replaced only when a new, different cursor arrived. A null result or the
        // same cursor leaves the adapter as it is, so a hidden anchor never clears the suggestions
        // already shown.
        if (results.values != null && results.values != oldCursor) {
            ((SuggestionsAdapter)adapter).changeCursor((Cursor) results.values);
        }
    }


    @Override
    public final CharSequence convertResultToString(Object resultValue) {
        Cursor cursor = (Cursor) resultValue;
        // The adapter turns the chosen suggestion row into the text used for completion.
        return ((SuggestionsAdapter)adapter).convertToString(cursor);
    }
}
