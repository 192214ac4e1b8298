/*
 * Keeps lists of TrackEntry rows in the widget_list_data table through Room, with package name and
 * list type together selecting one list. Rows go in through insertAll, come out through getList,
 * and are removed in bulk by deleteList; replaceList wraps a shared default routine in one
 * transaction. The insertion adapter and the delete statement are built once in the constructor
 * and reused on every call, and every method except replaceList calls assertNotMainThread itself.
 */
package app.playback.session;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.track.model.TrackEntry;

import java.util.ArrayList;
import java.util.List;

public final class WidgetListDaoImpl implements SessionNotifier {
    /**
     * Database shared by the adapter, the delete statement, the transactions and the query in
     * getList.
     */
    public final RoomDatabase database;

    public final EntityInsertionAdapter<TrackEntry> insertionAdapter;

    /**
     * Holds one compiled DELETE that deleteList acquires and releases on each call, so the SQL is
     * not recompiled every time.
     */
    public final SharedSQLiteStatement deleteStatement;

    public WidgetListDaoImpl(RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapter = new EntityInsertionAdapter<TrackEntry>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL and passes other ids through, e.g.
                // getId() 0 is written as NULL and 42 as 42. OR ABORT makes a row that conflicts
                // on a key or constraint throw instead of replacing the existing row.
                return "INSERT OR ABORT INTO `widget_list_data` (`id`,`queueId`,`package_name`,`media_uri`,`cover_uri`,`media_id`,`title`,`subtitle`,`description`,`is_track`,`list_type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TrackEntry value) {
                // Placeholders follow the column order in createQuery, so position 1 is id and 11
                // is list_type.
                stmt.bindLong(1, value.getId());
                // queueId is a nullable Long: null is stored as SQL NULL rather than 0, and
                // getList relies on this to hand null back.
                if (value.getQueueId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.getQueueId());
                }
                if (value.getPackageName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPackageName());
                }
                if (value.getMediaUri() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getMediaUri());
                }
                if (value.getCoverUri() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getCoverUri());
                }
                if (value.getMediaId() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getMediaId());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getTitle());
                }
                if (value.getSubtitle() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getSubtitle());
                }
                if (value.getDescription() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getDescription());
                }
                final int _tmp;
                // is_track is stored as 1 or 0; getList reads any nonzero value back as true.
                _tmp = value.isTrack() ? 1 : 0;
                stmt.bindLong(10, _tmp);
                stmt.bindLong(11, value.getListType());
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Both placeholders are bound in deleteList: 1 to the package name and 2 to the
                // list type.
                final String _query = "DELETE FROM widget_list_data WHERE package_name = ? AND list_type = ?";
                return _query;
            }
        };
    }

    @Override
    public void deleteList(String packageName, int listType) {
        database.assertNotMainThread();
        final SupportSQLiteStatement _stmt = deleteStatement.acquire();
        int _argIndex = 1;
        // A null packageName binds NULL, and package_name = NULL matches no row, so nothing is
        // deleted.
        if (packageName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, packageName);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, listType);
        database.beginTransaction();
        // If the delete throws, setTransactionSuccessful() is skipped and endTransaction() still
        // runs. The shared statement is released either way so it can be reused.
        try {
            // executeUpdateDelete returns the number of rows removed, which this method discards;
            // deleting a list that has no rows is not an error.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteStatement.release(_stmt);
        }
    }

    @Override
    public void insertAll(List<TrackEntry> items) {
        // Room throws here when called on the main thread unless main-thread queries were allowed
        // on the database.
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            // Inserts the whole list in one call; a conflict on any row throws out of insert(), and
            // setTransactionSuccessful() is then skipped.
            insertionAdapter.insert(items);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void replaceList(String packageName, int listType, List<TrackEntry> items) {
        // Android SQLite transactions nest, so if the default routine calls deleteList or
        // insertAll on this object, their transactions join this one and nothing commits until
        // this outer endTransaction; a failure in either rolls back the whole replacement.
        database.beginTransaction();
        try {
            // The whole replaceList body runs inside the transaction, so
            // setTransactionSuccessful() is reached only if it returns without throwing.
            SessionNotifier.DefaultImpls.replaceList(this, packageName, listType, items);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<TrackEntry> getList(String packageName, int listType) {
        // A null packageName matches no row, so the result is then an empty list; this method
        // never returns null.
        final String _sql = "SELECT * FROM widget_list_data WHERE package_name = ? AND list_type = ?";
        // The query object comes from a pool sized for two arguments and goes back to it in the
        // finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (packageName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, packageName);
        }
        _argIndex = 2;
        _statement.bindLong(_argIndex, listType);
        database.assertNotMainThread();
        // The cursor is not copied into memory and no cancellation signal is passed.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfQueueId = CursorUtil.getColumnIndexOrThrow(_cursor, "queueId");
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
            final int _cursorIndexOfMediaUri = CursorUtil.getColumnIndexOrThrow(_cursor, "media_uri");
            final int _cursorIndexOfCoverUri = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_uri");
            final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "media_id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfSubtitle = CursorUtil.getColumnIndexOrThrow(_cursor, "subtitle");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfIsTrack = CursorUtil.getColumnIndexOrThrow(_cursor, "is_track");
            final int _cursorIndexOfListType = CursorUtil.getColumnIndexOrThrow(_cursor, "list_type");
            // getCount() presizes the list to the number of matching rows. moveToNext starts
            // before the first row, so every row is visited once, and with no ORDER BY the order
            // is whatever SQLite returns.
            final List<TrackEntry> _result = new ArrayList<TrackEntry>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final TrackEntry _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final Long _tmpQueueId;
                // Checking isNull keeps a stored NULL queueId as null instead of reading it as 0.
                if (_cursor.isNull(_cursorIndexOfQueueId)) {
                    _tmpQueueId = null;
                } else {
                    _tmpQueueId = _cursor.getLong(_cursorIndexOfQueueId);
                }
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                final String _tmpMediaUri;
                _tmpMediaUri = _cursor.getString(_cursorIndexOfMediaUri);
                final String _tmpCoverUri;
                _tmpCoverUri = _cursor.getString(_cursorIndexOfCoverUri);
                final String _tmpMediaId;
                _tmpMediaId = _cursor.getString(_cursorIndexOfMediaId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpSubtitle;
                _tmpSubtitle = _cursor.getString(_cursorIndexOfSubtitle);
                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                final boolean _tmpIsTrack;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsTrack);
                _tmpIsTrack = _tmp != 0;
                final int _tmpListType;
                // list_type is read as an int, matching the int the query was filtered on.
                _tmpListType = _cursor.getInt(_cursorIndexOfListType);
                // Constructor arguments follow the TrackEntry parameter order, which here matches
                // the column order.
                _item = new TrackEntry(_tmpId,_tmpQueueId,_tmpPackageName,_tmpMediaUri,_tmpCoverUri,_tmpMediaId,_tmpTitle,_tmpSubtitle,_tmpDescription,_tmpIsTrack,_tmpListType);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Always closes the cursor and releases the statement, even when reading throws.
            _cursor.close();
            _statement.release();
        }
    }
}
