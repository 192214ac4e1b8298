package app.data.queue;

import android.database.Cursor;
import android.net.Uri;

import androidx.room.RoomDatabase;

import d.r.EntityInsertionAdapter;
import d.r.RoomSQLiteQuery;
import d.r.SharedSQLiteStatement;
import d.r.r.CursorUtil;
import d.r.r.DBUtil;
import d.t.a.SupportSQLiteStatement;

import app.lyrics.query.LyricsEntry;
import app.lyrics.query.LyricsEntryImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps two tables, player_queue and player_no_shuffle_queue, with the same nine columns. Every
 * method except saveQueues touches only one of them.
 */
public final class PlayerQueueDao extends PlayQueueStore {
    public final RoomDatabase database;
    public final EntityInsertionAdapter<LyricsEntry> queueInsertionAdapter;
    public final EntityInsertionAdapter<LyricsEntryImpl> noShuffleQueueInsertionAdapter;
    public final SharedSQLiteStatement clearQueueStatement;
    public final SharedSQLiteStatement clearNoShuffleQueueStatement;

    public PlayerQueueDao(RoomDatabase database) {
        this.database = database;
        queueInsertionAdapter = new EntityInsertionAdapter<LyricsEntry>(database) {
            // Binds the nine placeholders of the insert below in column-list order, so reordering
            // that list means moving these indices with it. Nullable strings go through bindNull
            // because bindString does not take null.
            @Override
            public void bind(SupportSQLiteStatement statement, LyricsEntry entry) {
                statement.bindLong(1, entry.getId());
                if (entry.getPath() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entry.getPath());
                }
                if (entry.getTitle() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entry.getTitle());
                }
                if (entry.getArtist() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entry.getArtist());
                }
                if (entry.getAlbum() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entry.getAlbum());
                }
                statement.bindLong(6, entry.getYear());
                statement.bindLong(7, entry.getDuration());
                String coverUri = UriConverters.fromUri(entry.getCoverUri());
                if (coverUri == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, coverUri);
                }
                String musicUri = UriConverters.fromUri(entry.getMusicUri());
                if (musicUri == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, musicUri);
                }
            }

            @Override
            public String d() {
                // nullif turns an id of 0 into NULL, so 0 is never written as a literal id. With
                // OR ABORT, a row that breaks a table constraint makes the statement fail with an
                // error instead of being skipped or replacing the old row.
                return "INSERT OR ABORT INTO `player_queue` (`id`,`path`,`title`,`artist`,`album`,`year`,`duration`,`cover_uri`,`music_uri`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }
        };
        noShuffleQueueInsertionAdapter = new EntityInsertionAdapter<LyricsEntryImpl>(database) {
            // Same bindings as the player_queue adapter. Both must keep their indices in step with
            // the column list in their own SQL.
            @Override
            public void bind(SupportSQLiteStatement statement, LyricsEntryImpl entry) {
                statement.bindLong(1, entry.getId());
                if (entry.getPath() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entry.getPath());
                }
                if (entry.getTitle() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entry.getTitle());
                }
                if (entry.getArtist() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entry.getArtist());
                }
                if (entry.getAlbum() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entry.getAlbum());
                }
                statement.bindLong(6, entry.getYear());
                statement.bindLong(7, entry.getDuration());
                String coverUri = UriConverters.fromUri(entry.getCoverUri());
                if (coverUri == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, coverUri);
                }
                String musicUri = UriConverters.fromUri(entry.getMusicUri());
                if (musicUri == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, musicUri);
                }
            }

            @Override
            public String d() {
                return "INSERT OR ABORT INTO `player_no_shuffle_queue` (`id`,`path`,`title`,`artist`,`album`,`year`,`duration`,`cover_uri`,`music_uri`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }
        };
        clearQueueStatement = new SharedSQLiteStatement(database) {
            @Override
            public String d() {
                return "DELETE FROM player_queue";
            }
        };
        clearNoShuffleQueueStatement = new SharedSQLiteStatement(database) {
            @Override
            public String d() {
                return "DELETE FROM player_no_shuffle_queue";
            }
        };
    }

    // Runs the inherited saveQueues body from inside the transaction.
    public static void callSuperSaveQueues(PlayerQueueDao dao, List queue, List noShuffleQueue) {
        dao.superSaveQueues(queue, noShuffleQueue);
    }

    /**
     * Deletes every row of player_no_shuffle_queue and leaves player_queue as it is.
     */
    @Override
    public void clearNoShuffleQueue() {
        database.b();
        SupportSQLiteStatement statement = clearNoShuffleQueueStatement.a();
        database.c();
        try {
            statement.executeUpdateDelete();
            database.s();
        } finally {
            database.g();
            // Runs even when the delete throws, so the shared statement is always handed back for
            // the next clear.
            clearNoShuffleQueueStatement.release(statement);
        }
    }

    @Override
    public void clearQueue() {
        database.b();
        SupportSQLiteStatement statement = clearQueueStatement.a();
        database.c();
        try {
            statement.executeUpdateDelete();
            database.s();
        } finally {
            database.g();
            clearQueueStatement.release(statement);
        }
    }

    /**
     * An empty table yields an empty list, never null. The query has no ORDER BY, so row order is
     * whatever SQLite returns.
     */
    @Override
    public List<LyricsEntryImpl> getNoShuffleQueue() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM player_no_shuffle_queue", 0);
        database.b();
        Cursor cursor = DBUtil.query(database, query, false, null);
        List<LyricsEntryImpl> list;
        try {
            int idIndex = CursorUtil.b(cursor, "id");
            int pathIndex = CursorUtil.b(cursor, "path");
            int titleIndex = CursorUtil.b(cursor, "title");
            int artistIndex = CursorUtil.b(cursor, "artist");
            int albumIndex = CursorUtil.b(cursor, "album");
            int yearIndex = CursorUtil.b(cursor, "year");
            int durationIndex = CursorUtil.b(cursor, "duration");
            int coverUriIndex = CursorUtil.b(cursor, "cover_uri");
            int musicUriIndex = CursorUtil.b(cursor, "music_uri");
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                String path = cursor.getString(pathIndex);
                String title = cursor.getString(titleIndex);
                String artist = cursor.getString(artistIndex);
                String album = cursor.getString(albumIndex);
                // year is written with bindLong but read here with getInt, so a stored value
                // outside int range does not come back unchanged.
                int year = cursor.getInt(yearIndex);
                long duration = cursor.getLong(durationIndex);
                Uri coverUri = UriConverters.toUri(cursor.getString(coverUriIndex));
                Uri musicUri = UriConverters.toUri(cursor.getString(musicUriIndex));
                list.add(new LyricsEntryImpl(id, path, title, artist, album, year, duration, coverUri, musicUri));
            }
        } finally {
            // Runs even if building an entry throws, so the cursor is always closed and the query
            // released.
            cursor.close();
            query.g();
        }
        return list;
    }

    /**
     * Same rules as getNoShuffleQueue: an empty table yields an empty list, and the query does not
     * fix row order.
     */
    @Override
    public List<LyricsEntry> getQueue() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM player_queue", 0);
        database.b();
        Cursor cursor = DBUtil.query(database, query, false, null);
        List<LyricsEntry> list;
        try {
            int idIndex = CursorUtil.b(cursor, "id");
            int pathIndex = CursorUtil.b(cursor, "path");
            int titleIndex = CursorUtil.b(cursor, "title");
            int artistIndex = CursorUtil.b(cursor, "artist");
            int albumIndex = CursorUtil.b(cursor, "album");
            int yearIndex = CursorUtil.b(cursor, "year");
            int durationIndex = CursorUtil.b(cursor, "duration");
            int coverUriIndex = CursorUtil.b(cursor, "cover_uri");
            int musicUriIndex = CursorUtil.b(cursor, "music_uri");
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                String path = cursor.getString(pathIndex);
                String title = cursor.getString(titleIndex);
                String artist = cursor.getString(artistIndex);
                String album = cursor.getString(albumIndex);
                int year = cursor.getInt(yearIndex);
                long duration = cursor.getLong(durationIndex);
                Uri coverUri = UriConverters.toUri(cursor.getString(coverUriIndex));
                Uri musicUri = UriConverters.toUri(cursor.getString(musicUriIndex));
                list.add(new LyricsEntry(id, path, title, artist, album, year, duration, coverUri, musicUri));
            }
        } finally {
            cursor.close();
            query.g();
        }
        return list;
    }

    @Override
    public void setNoShuffleQueue(List<LyricsEntryImpl> songs) {
        database.b();
        database.c();
        try {
            noShuffleQueueInsertionAdapter.h(songs);
            database.s();
        } finally {
            database.g();
        }
    }

    @Override
    public void setQueue(List<? extends LyricsEntry> songs) {
        database.b();
        database.c();
        try {
            queueInsertionAdapter.h(songs);
            database.s();
        } finally {
            database.g();
        }
    }

    /**
     * The inherited logic runs between database.c() and database.g(). database.s() is reached only
     * if that logic returns normally; an exception skips s() and still runs g().
     */
    @Override
    public void saveQueues(List<? extends LyricsEntry> queue, List<LyricsEntryImpl> noShuffleQueue) {
        database.c();
        try {
            // Must end in super.saveQueues rather than saveQueues, because calling the override
            // again would recurse without end.
            callSuperSaveQueues(this, queue, noShuffleQueue);
            database.s();
        } finally {
            database.g();
        }
    }

    /**
     * Kept private and reached only through the static helper.
     */
    private void superSaveQueues(List queue, List noShuffleQueue) {
        super.saveQueues(queue, noShuffleQueue);
    }
}
