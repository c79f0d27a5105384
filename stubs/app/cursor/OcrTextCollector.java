// Stand-in for androidx.cursoradapter's CursorAdapter under the name the code calls: an adapter
// over the rows of a cursor (the current one is `cursor`); subclasses make and fill the views.
package app.cursor;

import android.database.Cursor;
import android.widget.BaseAdapter;

public abstract class OcrTextCollector extends BaseAdapter {
    public Cursor cursor;

    @Override
    public int getCount() {
        Cursor c = cursor;
        return c == null || c.isClosed() ? 0 : c.getCount();
    }

    @Override
    public Object getItem(int position) {
        Cursor c = cursor;
        if (c == null || !c.moveToPosition(position)) {
            return null;
        }
        return c;
    }

    @Override
    public long getItemId(int position) {
        Cursor c = cursor;
        if (c == null || !c.moveToPosition(position)) {
            return 0L;
        }
        int idColumn = c.getColumnIndex("_id");
        return idColumn < 0 ? position : c.getLong(idColumn);
    }
}
