/*
 * Stores and loads one TrackInfo per package name in the player_metadata table through Room. The
 * constructor builds an insertion adapter whose bind step maps the eleven TrackInfo properties
 * onto the eleven placeholders in column order. insert runs that adapter inside a transaction, and
 * findByPackage maps the columns of the first matching row back into a TrackInfo constructor call.
 * Both methods call assertNotMainThread and work against the single database passed to the
 * constructor.
 */
package app.playback.session;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.track.model.TrackInfo;

/**
 * Room access for the player_metadata table. insert writes one TrackInfo row, and findByPackage
 * reads one back by package name.
 */
public final class PlayerMetadataDaoImpl implements PlaybackEventListener {
    /**
     * Database that the adapter, the transaction and the query all run against; set once in the
     * constructor.
     */
    public final RoomDatabase database;

    /**
     * Created once in the constructor and reused for every insert call.
     */
    public final EntityInsertionAdapter<TrackInfo> insertionAdapter;

    public PlayerMetadataDaoImpl(RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapter = new EntityInsertionAdapter<TrackInfo>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE means a new row that conflicts with an existing row on a unique or
                // primary key deletes that row first, so saving the same key again overwrites it
                // instead of failing.
                return "INSERT OR REPLACE INTO `player_metadata` (`package_name`,`media_id`,`title`,`artist`,`album`,`genre`,`year`,`index`,`count`,`duration`,`cover_uri`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt,
                                 TrackInfo value) {
                // Placeholder numbers are 1-based and follow the column list in createQuery, e.g.
                // 1 is package_name and 11 is cover_uri; reordering either side without the other
                // writes values into the wrong columns. String properties that are null are bound
                // as SQL NULL.
                if (value.getPackageName() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getPackageName());
                }
                if (value.getMediaId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getMediaId());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTitle());
                }
                if (value.getArtist() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getArtist());
                }
                if (value.getAlbum() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getAlbum());
                }
                if (value.getGenre() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getGenre());
                }
                stmt.bindLong(7, value.getYear());
                stmt.bindLong(8, value.getIndex());
                stmt.bindLong(9, value.getCount());
                stmt.bindLong(10, value.getDuration());
                if (value.getCoverUri() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getCoverUri());
                }
            }
        };
    }

    @Override
    public void insert(TrackInfo value) {
        // Room throws here when called on the main thread unless the database was built to allow
        // main-thread queries.
        database.assertNotMainThread();
        database.beginTransaction();
        // If the insert throws, setTransactionSuccessful() is skipped and endTransaction() still runs
        // in finally.
        try {
            insertionAdapter.insert(value);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public TrackInfo findByPackage(String packageName) {
        final String _sql = "SELECT * FROM player_metadata WHERE package_name = ?";
        // acquire takes a pooled query object sized for one argument; the release in the finally
        // block hands it back to the pool.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null packageName makes the WHERE clause compare package_name = NULL, which is never
        // true in SQL, so such a call returns null.
        if (packageName == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, packageName);
        }
        database.assertNotMainThread();
        // false means the cursor is not copied into memory first, and null means the query has no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Column indexes are looked up by name once, before any row is read; a missing column
            // throws IllegalArgumentException.
            final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
            final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "media_id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
            final int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
            final int _cursorIndexOfGenre = CursorUtil.getColumnIndexOrThrow(_cursor, "genre");
            final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
            final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
            final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfCoverUri = CursorUtil.getColumnIndexOrThrow(_cursor, "cover_uri");
            final TrackInfo _result;
            // Only the first matching row is read; any further rows are ignored, and an empty
            // result gives null.
            if (_cursor.moveToFirst()) {
                final String _tmpPackageName;
                _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
                final String _tmpMediaId;
                _tmpMediaId = _cursor.getString(_cursorIndexOfMediaId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpArtist;
                _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
                final String _tmpAlbum;
                _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
                final String _tmpGenre;
                _tmpGenre = _cursor.getString(_cursorIndexOfGenre);
                final long _tmpYear;
                _tmpYear = _cursor.getLong(_cursorIndexOfYear);
                final long _tmpIndex;
                _tmpIndex = _cursor.getLong(_cursorIndexOfIndex);
                final long _tmpCount;
                _tmpCount = _cursor.getLong(_cursorIndexOfCount);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                final String _tmpCoverUri;
                _tmpCoverUri = _cursor.getString(_cursorIndexOfCoverUri);
                // Arguments follow the TrackInfo constructor order, which here matches the table's
                // column order.
                _result = new TrackInfo(_tmpPackageName,_tmpMediaId,_tmpTitle,_tmpArtist,_tmpAlbum,_tmpGenre,_tmpYear,_tmpIndex,_tmpCount,_tmpDuration,_tmpCoverUri);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the query object released whether mapping succeeds or
            // throws.
            _cursor.close();
            _statement.release();
        }
    }
}
