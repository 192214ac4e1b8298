/*
 * Stores two playback queues in a Room database, in the tables player_queue and
 * player_no_shuffle_queue, which share one column layout: id, path, title, artist, album, year,
 * duration and two URIs. Writes go through insertion adapters that bind each entry's fields to
 * numbered placeholders. Reads map each cursor row back into LyricsEntry or LyricsEntryImpl, with
 * Converters turning URIs into text and back. Each clear, set and get method asserts it is off the
 * main thread and does its work inside a transaction or a pooled query. saveQueues wraps the
 * inherited PlayQueueStore logic in one transaction, reaching it through a static helper and a
 * private bridge.
 */
package app.data.queue;

import android.database.Cursor;
import android.net.Uri;

import androidx.room.RoomDatabase;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.lyrics.query.LyricsEntry;
import app.lyrics.query.LyricsEntryImpl;

import java.util.ArrayList;
import java.util.List;

public final class PlayerQueueDao extends PlayQueueStore {
    /**
     * Shared by both adapters and both statements; every transaction in this class begins and ends
     * on it.
     */
    public final RoomDatabase database;
    /**
     * Writes LyricsEntry rows into player_queue, binding once for each element of the list passed
     * to insert.
     */
    public final EntityInsertionAdapter<LyricsEntry> queueInsertionAdapter;
    /**
     * Same nine columns as the queue adapter, but it writes LyricsEntryImpl rows into
     * player_no_shuffle_queue.
     */
    public final EntityInsertionAdapter<LyricsEntryImpl> noShuffleQueueInsertionAdapter;
    /**
     * Reusable DELETE statement that clearQueue hands out and returns through acquire and release.
     */
    public final SharedSQLiteStatement clearQueueStatement;
    public final SharedSQLiteStatement clearNoShuffleQueueStatement;

    public PlayerQueueDao(RoomDatabase database) {
        this.database = database;
        queueInsertionAdapter = new EntityInsertionAdapter<LyricsEntry>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, LyricsEntry entry) {
                // Index 1 feeds the placeholder wrapped in nullif(?, 0), so an id of 0 is inserted
                // as NULL rather than 0.
                statement.bindLong(1, entry.getId());
                // Null text fields bind SQL NULL and others bind text; the same pattern repeats
                // for title, artist and album at indices 3 to 5.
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
                // Year and duration are primitives, so they are always bound as integers and never
                // as NULL.
                statement.bindLong(6, entry.getYear());
                statement.bindLong(7, entry.getDuration());
                // The Uri is converted to text first, and the converted string, not the Uri, is
                // what gets the null check.
                String coverUri = Converters.uriToString(entry.getCoverUri());
                if (coverUri == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, coverUri);
                }
                String musicUri = Converters.uriToString(entry.getMusicUri());
                if (musicUri == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, musicUri);
                }
            }

            @Override
            public String createQuery() {
                // Placeholder order must match bind indices 1 to 9. With INSERT OR ABORT, a row
                // that breaks a constraint throws; because setQueue never reaches
                // setTransactionSuccessful, rows inserted earlier in that call roll back.
                return "INSERT OR ABORT INTO `player_queue` (`id`,`path`,`title`,`artist`,`album`,`year`,`duration`,`cover_uri`,`music_uri`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }
        };
        noShuffleQueueInsertionAdapter = new EntityInsertionAdapter<LyricsEntryImpl>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, LyricsEntryImpl entry) {
                // Binding mirrors the queue adapter field for field; only the entity type and
                // target table differ.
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
                String coverUri = Converters.uriToString(entry.getCoverUri());
                if (coverUri == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, coverUri);
                }
                String musicUri = Converters.uriToString(entry.getMusicUri());
                if (musicUri == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, musicUri);
                }
            }

            @Override
            public String createQuery() {
                // Same nullif handling of id 0 as the player_queue insert.
                return "INSERT OR ABORT INTO `player_no_shuffle_queue` (`id`,`path`,`title`,`artist`,`album`,`year`,`duration`,`cover_uri`,`music_uri`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }
        };
        clearQueueStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // No WHERE clause, so every row in the table is removed.
                return "DELETE FROM player_queue";
            }
        };
        clearNoShuffleQueueStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM player_no_shuffle_queue";
            }
        };
    }

    // Runs the inherited saveQueues body from inside the transaction.
    public static void callSuperSaveQueues(PlayerQueueDao dao, List queue, List noShuffleQueue) {
        // The static helper delegates to an instance bridge, because the inherited body is
        // reachable only through super inside an instance method.
        dao.superSaveQueues(queue, noShuffleQueue);
    }

    @Override
    public void clearNoShuffleQueue() {
        // Room throws here on the main thread unless the database allows main-thread queries.
        database.assertNotMainThread();
        // The statement is acquired before the transaction and released in finally after
        // endTransaction, so it goes back to the shared statement even if the delete throws.
        SupportSQLiteStatement statement = clearNoShuffleQueueStatement.acquire();
        database.beginTransaction();
        try {
            // The delete commits only if this returns normally; an exception skips
            // setTransactionSuccessful, and endTransaction then rolls it back.
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            clearNoShuffleQueueStatement.release(statement);
        }
    }

    @Override
    public void clearQueue() {
        // Same order of steps as clearNoShuffleQueue, applied to player_queue.
        database.assertNotMainThread();
        SupportSQLiteStatement statement = clearQueueStatement.acquire();
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            clearQueueStatement.release(statement);
        }
    }

    @Override
    public List<LyricsEntryImpl> getNoShuffleQueue() {
        // The query has no bind arguments and is pooled, which is why the finally block releases
        // it.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM player_no_shuffle_queue", 0);
        database.assertNotMainThread();
        // Runs the query with no cursor copy and no cancellation signal.
        Cursor cursor = DBUtil.query(database, query, false, null);
        List<LyricsEntryImpl> list;
        try {
            // Column positions are looked up by name once, so the column order of SELECT * doesn't
            // matter; a missing column throws before any row is read.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int pathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "path");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int artistIndex = CursorUtil.getColumnIndexOrThrow(cursor, "artist");
            int albumIndex = CursorUtil.getColumnIndexOrThrow(cursor, "album");
            int yearIndex = CursorUtil.getColumnIndexOrThrow(cursor, "year");
            int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            int coverUriIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover_uri");
            int musicUriIndex = CursorUtil.getColumnIndexOrThrow(cursor, "music_uri");
            // Presized to the row count; an empty table yields an empty list, not null.
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                String path = cursor.getString(pathIndex);
                String title = cursor.getString(titleIndex);
                String artist = cursor.getString(artistIndex);
                String album = cursor.getString(albumIndex);
                // Year is read as int and duration as long, matching the bindLong calls used on
                // write.
                int year = cursor.getInt(yearIndex);
                long duration = cursor.getLong(durationIndex);
                // Converters.parseUri reverses the uriToString conversion used when binding.
                Uri coverUri = Converters.parseUri(cursor.getString(coverUriIndex));
                Uri musicUri = Converters.parseUri(cursor.getString(musicUriIndex));
                list.add(new LyricsEntryImpl(id, path, title, artist, album, year, duration, coverUri, musicUri));
            }
        } finally {
            cursor.close();
            query.release();
        }
        return list;
    }

    @Override
    public List<LyricsEntry> getQueue() {
        // Same mapping as getNoShuffleQueue, but it reads player_queue and builds LyricsEntry
        // objects.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM player_queue", 0);
        database.assertNotMainThread();
        Cursor cursor = DBUtil.query(database, query, false, null);
        List<LyricsEntry> list;
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int pathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "path");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int artistIndex = CursorUtil.getColumnIndexOrThrow(cursor, "artist");
            int albumIndex = CursorUtil.getColumnIndexOrThrow(cursor, "album");
            int yearIndex = CursorUtil.getColumnIndexOrThrow(cursor, "year");
            int durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration");
            int coverUriIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover_uri");
            int musicUriIndex = CursorUtil.getColumnIndexOrThrow(cursor, "music_uri");
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idIndex);
                String path = cursor.getString(pathIndex);
                String title = cursor.getString(titleIndex);
                String artist = cursor.getString(artistIndex);
                String album = cursor.getString(albumIndex);
                int year = cursor.getInt(yearIndex);
                long duration = cursor.getLong(durationIndex);
                Uri coverUri = Converters.parseUri(cursor.getString(coverUriIndex));
                Uri musicUri = Converters.parseUri(cursor.getString(musicUriIndex));
                list.add(new LyricsEntry(id, path, title, artist, album, year, duration, coverUri, musicUri));
            }
        } finally {
            cursor.close();
            query.release();
        }
        return list;
    }

    @Override
    public void setNoShuffleQueue(List<LyricsEntryImpl> songs) {
        // Inserts without deleting existing rows; emptying the table is the separate
        // clearNoShuffleQueue call.
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            // The whole list is inserted inside one transaction, so if one element fails, none of
            // the list is kept.
            noShuffleQueueInsertionAdapter.insert(songs);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void setQueue(List<? extends LyricsEntry> songs) {
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            // Same all-or-nothing insert as setNoShuffleQueue, written to player_queue.
            queueInsertionAdapter.insert(songs);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The inherited logic runs between beginTransaction() and endTransaction().
     * setTransactionSuccessful() is reached only if that logic returns normally; an exception skips
     * it and still ends the transaction.
     */
    @Override
    public void saveQueues(List<? extends LyricsEntry> queue, List<LyricsEntryImpl> noShuffleQueue) {
        // Opened on this DAO's database, so any work the inherited body does through the same
        // database runs inside this transaction.
        database.beginTransaction();
        try {
            callSuperSaveQueues(this, queue, noShuffleQueue);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    private void superSaveQueues(List queue, List noShuffleQueue) {
        // Instance bridge needed because super.saveQueues cannot be named from the static
        // callSuperSaveQueues.
        super.saveQueues(queue, noShuffleQueue);
    }
}
