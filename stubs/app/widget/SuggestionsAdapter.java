// Stand-in for androidx.appcompat's SuggestionsAdapter under the name the code calls: a cursor adapter
// whose rows come from the searchable's suggestion provider.
package app.widget;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.cursor.OcrTextCollector;

public class SuggestionsAdapter extends OcrTextCollector {
    public static final int QUERY_LIMIT = 50;

    public final Context context;
    public final View anchorView;
    public final SearchableInfo queryProvider;
    public boolean dataValid;
    public boolean autoRequery = true;
    /** Observers moved from the old cursor to the new one by changeCursor. */
    public ContentObserver changeObserver;
    public DataSetObserver dataSetObserver;

    public SuggestionsAdapter(Context context, View anchorView, SearchableInfo queryProvider) {
        this.context = context;
        this.anchorView = anchorView;
        this.queryProvider = queryProvider;
    }

    /** Asks the searchable's suggestion provider for rows matching the query; null when it has none. */
    public Cursor runQuery(SearchableInfo searchable, String query) {
        if (searchable == null) {
            return null;
        }
        String authority = searchable.getSuggestAuthority();
        if (authority == null) {
            return null;
        }
        Uri.Builder uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority).query("").fragment("");
        String path = searchable.getSuggestPath();
        if (path != null) {
            uri.appendEncodedPath(path);
        }
        uri.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY);
        String selection = searchable.getSuggestSelection();
        String[] args = null;
        if (selection != null) {
            args = new String[]{query};
        } else {
            uri.appendPath(query);
        }
        uri.appendQueryParameter("limit", String.valueOf(QUERY_LIMIT));
        return context.getContentResolver().query(uri.build(), null, selection, args, null);
    }

    /** Puts the new cursor in place of the old one, which is closed; the observers move with it. */
    public void changeCursor(Cursor newCursor) {
        Cursor old = cursor;
        if (newCursor == old) {
            return;
        }
        if (old != null) {
            if (changeObserver != null) {
                old.unregisterContentObserver(changeObserver);
            }
            if (dataSetObserver != null) {
                old.unregisterDataSetObserver(dataSetObserver);
            }
        }
        cursor = newCursor;
        if (newCursor != null) {
            if (changeObserver != null) {
                newCursor.registerContentObserver(changeObserver);
            }
            if (dataSetObserver != null) {
                newCursor.registerDataSetObserver(dataSetObserver);
            }
            dataValid = true;
            notifyDataSetChanged();
        } else {
            dataValid = false;
            notifyDataSetInvalidated();
        }
        if (old != null && !old.isClosed()) {
            old.close();
        }
    }

    /** The text a chosen row puts in the query box: its query column, else its first text line. */
    public CharSequence convertToString(Cursor row) {
        if (row == null) {
            return null;
        }
        String query = column(row, SearchManager.SUGGEST_COLUMN_QUERY);
        if (query != null) {
            return query;
        }
        if (queryProvider != null && queryProvider.shouldRewriteQueryFromData()) {
            String data = column(row, SearchManager.SUGGEST_COLUMN_INTENT_DATA);
            if (data != null) {
                return data;
            }
        }
        if (queryProvider != null && queryProvider.shouldRewriteQueryFromText()) {
            return column(row, SearchManager.SUGGEST_COLUMN_TEXT_1);
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!dataValid || cursor == null || !cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        String text = column(cursor, SearchManager.SUGGEST_COLUMN_TEXT_1);
        view.setText(text == null ? "" : text);
        return view;
    }

    private static String column(Cursor row, String name) {
        int index = row.getColumnIndex(name);
        if (index < 0) {
            return null;
        }
        try {
            return row.getString(index);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
