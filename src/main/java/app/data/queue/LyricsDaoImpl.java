/*
 * Implements the lyrics DAO on Room by hand. The constructor builds one reusable statement object
 * per insert, update or delete, and the public methods route through private helpers that bind
 * arguments, run the statement, and map cursor rows back to entities. Every write except the two
 * save methods checks that it is off the main thread and runs in its own transaction, which
 * commits only if the statement returned without throwing. Reads acquire a pooled RoomSQLiteQuery,
 * look up columns by name, and release both cursor and query in a finally block. The save methods
 * wrap the inherited save logic in one outer transaction so its writes commit or roll back
 * together.
 */
package app.data.queue;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.lyrics.query.LyricsAdditionalCache;
import app.lyrics.query.LyricsApplicationInfo;
import app.lyrics.query.LyricsAudio;
import app.lyrics.query.LyricsCache;
import app.lyrics.query.LyricsCurrent;
import app.lyrics.query.LyricsMediaProvider;
import app.lyrics.query.LyricsQuery;
import app.lyrics.query.LyricsQueryCache;
import com.quavotro.data.model.database.LyricsType;

import java.util.ArrayList;
import java.util.List;

/**
 * Room access for the lyrics tables of quavotro.db. LyricsType is stored by ordinal through
 * Converters.
 */
public final class LyricsDaoImpl extends LyricsCacheDao {
    /**
     * Shared by every adapter and statement below. All transactions and main-thread checks in this
     * class go through it.
     */
    public final RoomDatabase database;
    /**
     * Each insertion adapter holds one compiled statement that is reused across calls. Its bind
     * fills the parameters in the same order as the column list in its createQuery.
     */
    public final EntityInsertionAdapter<LyricsApplicationInfo> applicationInfoInsertionAdapter;
    public final EntityInsertionAdapter<LyricsMediaProvider> mediaProviderInsertionAdapter;
    public final EntityInsertionAdapter<LyricsQuery> queryInsertionAdapter;
    public final EntityInsertionAdapter<LyricsAudio> audioInsertionAdapter;
    public final EntityInsertionAdapter<LyricsCache> cacheInsertionAdapter;
    public final EntityInsertionAdapter<LyricsCurrent> currentInsertionAdapter;
    public final EntityInsertionAdapter<LyricsAdditionalCache> additionalCacheInsertionAdapter;
    public final EntityInsertionAdapter<LyricsQueryCache> queryCacheInsertionAdapter;
    /**
     * Update adapters bind the SET values first and the WHERE id last, so their bind methods add
     * one parameter after the shared column binder.
     */
    public final EntityDeletionOrUpdateAdapter<LyricsQuery> queryUpdateAdapter;
    public final EntityDeletionOrUpdateAdapter<LyricsCurrent> currentUpdateAdapter;
    /**
     * The three shared statements have no bind method of their own. Their callers acquire one,
     * bind it by index, execute it and release it.
     */
    public final SharedSQLiteStatement deleteAdditionalCacheStatement;
    public final SharedSQLiteStatement deleteQueryCacheStatement;
    public final SharedSQLiteStatement updateCurrentLyricsStatement;

    public LyricsDaoImpl(RoomDatabase database) {
        this.database = database;
        applicationInfoInsertionAdapter = new EntityInsertionAdapter<LyricsApplicationInfo>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, LyricsApplicationInfo entry) {
                // nullif(?, 0) in the SQL turns an id of 0 into NULL, so an entity not yet stored
                // gets an id from the database, and insertAndReturnId reports that id back.
                statement.bindLong(1, entry.getId());
                // These columns go straight to bindString without a null check, unlike the columns
                // that go through the null-aware helper below.
                statement.bindString(2, entry.getPackageName());
                statement.bindString(3, entry.getName());
                statement.bindString(4, entry.getIcon());
            }

            @Override
            public String createQuery() {
                // OR ABORT means a constraint conflict makes the insert throw. insert() then skips
                // setTransactionSuccessful, and the row is rolled back.
                return "INSERT OR ABORT INTO `lyrics_application_info` (`id`,`package_name`,`name`,`icon`) VALUES (nullif(?, 0),?,?,?)";
            }
        };
        mediaProviderInsertionAdapter = new EntityInsertionAdapter<LyricsMediaProvider>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, LyricsMediaProvider entry) {
                statement.bindLong(1, entry.getId());
                statement.bindString(2, entry.getName());
                statement.bindString(3, entry.getUrl());
                // start is written as a long here, but findMediaProvidersByKey reads it back with
                // getInt.
                statement.bindLong(4, entry.getStart());
                // The owning additional-cache id is required and is bound as a plain long.
                // findMediaProvidersByKey joins on this column.
                statement.bindLong(5, entry.getLyricsAdditionalCacheId());
            }

            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `lyrics_media_provider` (`id`,`name`,`url`,`start`,`lyrics_additional_cache_id`) VALUES (nullif(?, 0),?,?,?,?)";
            }
        };
        queryInsertionAdapter = new EntityInsertionAdapter<LyricsQuery>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, LyricsQuery entry) {
                // Shares bindQuery with the update adapter, so parameters 1 to 6 mean the same
                // columns in both statements.
                bindQuery(statement, entry);
            }

            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `lyrics_query` (`id`,`query`,`lyrics_current_id`,`lyrics_application_info_id`,`lyrics_audio_id`,`order_time`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }
        };
        audioInsertionAdapter = new EntityInsertionAdapter<LyricsAudio>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, LyricsAudio entry) {
                statement.bindLong(1, entry.getId());
                // The text columns of an audio row are nullable, so a null value is bound as SQL
                // NULL instead of reaching bindString.
                bindString(statement, 2, entry.getPath());
                bindString(statement, 3, entry.getTitle());
                bindString(statement, 4, entry.getArtist());
                bindString(statement, 5, entry.getAlbum());
                // year and duration are primitives and always bind a number. findAudioById reads
                // year back as an int and duration as a long.
                statement.bindLong(6, entry.getYear());
                statement.bindLong(7, entry.getDuration());
                bindString(statement, 8, entry.getCoverUri());
                bindString(statement, 9, entry.getMusicUri());
                bindString(statement, 10, entry.getCover());
                // queue_id is nullable. A null Long is stored as NULL rather than 0, and
                // findAudioById restores it as null.
                bindLong(statement, 11, entry.getQueueId());
            }

            @Override
            public String createQuery() {
                // The caller passes the id of the audio already linked to the query (or 0), so the
                // row is replaced in place instead of piling up.
                return "INSERT OR REPLACE INTO `lyrics_audio` (`id`,`path`,`title`,`artist`,`album`,`year`,`duration`,`cover_uri`,`music_uri`,`cover`,`queue_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }
        };
        cacheInsertionAdapter = new EntityInsertionAdapter<LyricsCache>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, LyricsCache entry) {
                // Only the id is required. Description and lyrics may both be stored as NULL.
                statement.bindLong(1, entry.getId());
                bindString(statement, 2, entry.getDescription());
                bindString(statement, 3, entry.getLyrics());
            }

            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `lyrics_cache` (`id`,`description`,`lyrics`) VALUES (nullif(?, 0),?,?)";
            }
        };
        currentInsertionAdapter = new EntityInsertionAdapter<LyricsCurrent>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, LyricsCurrent entry) {
                // Shares bindCurrent with currentUpdateAdapter, so parameters 1 to 4 line up in
                // both statements.
                bindCurrent(statement, entry);
            }

            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `lyrics_current` (`id`,`description`,`lyrics`,`type`) VALUES (nullif(?, 0),?,?,?)";
            }
        };
        additionalCacheInsertionAdapter = new EntityInsertionAdapter<LyricsAdditionalCache>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, LyricsAdditionalCache entry) {
                statement.bindLong(1, entry.getId());
                // description is the key that findAdditionalCache, findMediaProvidersByKey and
                // deleteAdditionalCacheByKey match on. It is bound without a null check, while the
                // four image columns may be NULL.
                statement.bindString(2, entry.getDescription());
                bindString(statement, 3, entry.getTrackImage());
                bindString(statement, 4, entry.getTrackThumbnail());
                bindString(statement, 5, entry.getAlbumImage());
                bindString(statement, 6, entry.getAlbumThumbnail());
            }

            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `lyrics_additional_cache` (`id`,`description`,`track_image`,`track_thumbnail`,`album_image`,`album_thumbnail`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }
        };
        queryCacheInsertionAdapter = new EntityInsertionAdapter<LyricsQueryCache>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, LyricsQueryCache entry) {
                statement.bindLong(1, entry.getId());
                // The owning query id is required. The lyrics cache id and the next-time value are
                // nullable, and findQueryCacheListByType reads them back as null Longs.
                statement.bindLong(2, entry.getLyricsQueryId());
                bindLong(statement, 3, entry.getLyricsCacheId());
                bindLong(statement, 4, entry.getEmptyRequestNextTime());
                // Bound through the same Converters call as the type filter in deleteQueryCaches
                // and findQueryCacheListByType, so stored and queried type values match.
                statement.bindLong(5, Converters.toOrdinal(entry.getType()));
            }

            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `lyrics_query_cache` (`id`,`lyrics_query_id`,`lyrics_cache_id`,`empty_request_next_time`,`type`) VALUES (nullif(?, 0),?,?,?,?)";
            }
        };
        queryUpdateAdapter = new EntityDeletionOrUpdateAdapter<LyricsQuery>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, LyricsQuery entry) {
                // Parameters 1 to 6 are the SET values, including id itself. Parameter 7 is the
                // WHERE id, so an entity rewrites the row carrying its own id, and an id not in
                // the table changes nothing.
                bindQuery(statement, entry);
                statement.bindLong(7, entry.getId());
            }

            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `lyrics_query` SET `id` = ?,`query` = ?,`lyrics_current_id` = ?,`lyrics_application_info_id` = ?,`lyrics_audio_id` = ?,`order_time` = ? WHERE `id` = ?";
            }
        };
        currentUpdateAdapter = new EntityDeletionOrUpdateAdapter<LyricsCurrent>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, LyricsCurrent entry) {
                bindCurrent(statement, entry);
                // Parameter 5 is the WHERE id, after the four SET values that bindCurrent fills.
                statement.bindLong(5, entry.getId());
            }

            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `lyrics_current` SET `id` = ?,`description` = ?,`lyrics` = ?,`type` = ? WHERE `id` = ?";
            }
        };
        // SharedSQLiteStatement hands out its compiled statement through acquire and takes it back
        // through release. The delete and update methods release in finally so the statement is
        // freed even when execution throws.
        deleteAdditionalCacheStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM lyrics_additional_cache WHERE description = ?";
            }
        };
        deleteQueryCacheStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Parameter 1 is the query id and parameter 2 the type ordinal, so only the cache
                // entries of one type for one query are removed.
                return "DELETE FROM lyrics_query_cache WHERE lyrics_query_id = ? AND type = ?";
            }
        };
        updateCurrentLyricsStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The subquery maps a query text to its current-lyrics row. If no lyrics_query row
                // has that text, the subquery yields NULL, id = NULL matches nothing, and no row
                // changes.
                return "UPDATE lyrics_current SET lyrics = ? WHERE id = (SELECT lyrics_current_id FROM lyrics_query WHERE `query` = ?)";
            }
        };
    }

    /**
     * Keeps a null String from reaching bindString by binding SQL NULL instead.
     */
    private static void bindString(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    /**
     * The Long counterpart: a null value becomes SQL NULL, never 0.
     */
    private static void bindLong(SupportSQLiteStatement statement, int index, Long value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindLong(index, value);
        }
    }

    /**
     * Fills the six column parameters shared by the insert and the update of lyrics_query. The
     * three link ids are nullable, while the query text and order time are required.
     */
    private static void bindQuery(SupportSQLiteStatement statement, LyricsQuery entry) {
        statement.bindLong(1, entry.getId());
        statement.bindString(2, entry.getQuery());
        bindLong(statement, 3, entry.getLyricsCurrentId());
        bindLong(statement, 4, entry.getLyricsApplicationInfoId());
        bindLong(statement, 5, entry.getLyricsAudioId());
        statement.bindLong(6, entry.getOrderTime());
    }

    /**
     * Fills the four columns shared by the insert and the update of lyrics_current. Description
     * and lyrics must be non-null, and the type becomes an integer through Converters.
     */
    private static void bindCurrent(SupportSQLiteStatement statement, LyricsCurrent entry) {
        statement.bindLong(1, entry.getId());
        statement.bindString(2, entry.getDescription());
        statement.bindString(3, entry.getLyrics());
        statement.bindLong(4, Converters.toOrdinal(entry.getType()));
    }

    /**
     * Cursor.getLong gives 0 for a NULL column, so this check keeps an absent link distinct from
     * an id of 0.
     */
    private static Long getLongOrNull(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

    /**
     * Runs one insert in its own transaction and returns the row id. If the insert throws,
     * setTransactionSuccessful is never reached, and endTransaction in finally rolls the insert
     * back.
     */
    private long insert(EntityInsertionAdapter adapter, Object entry) {
        // Throws when called on the main thread, unless the database was built to allow
        // main-thread queries.
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            long id = adapter.insertAndReturnId(entry);
            database.setTransactionSuccessful();
            return id;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Inserts every entry with the adapter's one statement inside a single transaction, so a
     * failure on any entry rolls back the entries already written in this call. An empty list
     * writes nothing.
     */
    private void insertAll(EntityInsertionAdapter adapter, List entries) {
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            adapter.insert(entries);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * handle runs the UPDATE for one entity. It returns the count of changed rows, and that count
     * is dropped here, so an id matching no row passes without error.
     */
    private void update(EntityDeletionOrUpdateAdapter adapter, Object entry) {
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            adapter.handle(entry);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Acquires a pooled query with one parameter, which the caller must release; the read helpers
     * do this in their finally blocks. A null key binds NULL, and since column = NULL is never
     * true in SQL, such a lookup returns no rows.
     */
    private static RoomSQLiteQuery queryWithKey(String sql, String key) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
        if (key == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, key);
        }
        return query;
    }

    /**
     * Same as queryWithKey for a numeric id. A long cannot be null, so there is no null branch.
     */
    private static RoomSQLiteQuery queryWithId(String sql, long id) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
        query.bindLong(1, id);
        return query;
    }

    /**
     * Every column index is resolved by name once, before the loop. getColumnIndexOrThrow fails
     * fast if the SELECT lacks a column, and the list is presized to the cursor's row count.
     */
    private List<LyricsQuery> readQueries(RoomSQLiteQuery query) {
        database.assertNotMainThread();
        Cursor cursor = DBUtil.query(database, query, false, null);
        List<LyricsQuery> list;
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int queryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "query");
            int currentIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lyrics_current_id");
            int applicationInfoIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lyrics_application_info_id");
            int audioIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lyrics_audio_id");
            int orderTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "order_time");
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // The three link columns come back as null Longs when NULL. id and order time are
                // read as plain longs.
                list.add(new LyricsQuery(cursor.getLong(idIndex), cursor.getString(queryIndex),
                        getLongOrNull(cursor, currentIdIndex), getLongOrNull(cursor, applicationInfoIdIndex),
                        getLongOrNull(cursor, audioIdIndex), cursor.getLong(orderTimeIndex)));
            }
        } finally {
            // Closing the cursor and releasing the query in finally returns the pooled query even
            // when mapping a row throws.
            cursor.close();
            query.release();
        }
        return list;
    }

    /**
     * Also serves findLyricsByIds and findCachesByQueryId. Any SELECT passed in must return id,
     * description and lyrics.
     */
    private List<LyricsCache> readCaches(RoomSQLiteQuery query) {
        database.assertNotMainThread();
        Cursor cursor = DBUtil.query(database, query, false, null);
        List<LyricsCache> list;
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
            int lyricsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lyrics");
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(new LyricsCache(cursor.getLong(idIndex), cursor.getString(descriptionIndex),
                        cursor.getString(lyricsIndex)));
            }
        } finally {
            cursor.close();
            query.release();
        }
        return list;
    }

    private List<LyricsApplicationInfo> readApplicationInfos(RoomSQLiteQuery query) {
        database.assertNotMainThread();
        Cursor cursor = DBUtil.query(database, query, false, null);
        List<LyricsApplicationInfo> list;
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int packageNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "package_name");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int iconIndex = CursorUtil.getColumnIndexOrThrow(cursor, "icon");
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(new LyricsApplicationInfo(cursor.getLong(idIndex), cursor.getString(packageNameIndex),
                        cursor.getString(nameIndex), cursor.getString(iconIndex)));
            }
        } finally {
            cursor.close();
            query.release();
        }
        return list;
    }

    private List<LyricsCurrent> readCurrents(RoomSQLiteQuery query) {
        database.assertNotMainThread();
        Cursor cursor = DBUtil.query(database, query, false, null);
        List<LyricsCurrent> list;
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
            int lyricsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lyrics");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // type comes back as an int and is turned into LyricsType through Converters, the
                // reverse of the bind in bindCurrent.
                list.add(new LyricsCurrent(cursor.getLong(idIndex), cursor.getString(descriptionIndex),
                        cursor.getString(lyricsIndex), Converters.toLyricsType(cursor.getInt(typeIndex))));
            }
        } finally {
            cursor.close();
            query.release();
        }
        return list;
    }

    /**
     * Returns null for an empty result. With several matching rows it keeps whichever the cursor
     * returns first, since none of the single-row lookups here has an ORDER BY.
     */
    private static <T> T first(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public long insertApplicationInfo(LyricsApplicationInfo applicationInfo) {
        // Returns the new id, which the caller can store as the lyrics_application_info_id of a
        // query.
        return insert(applicationInfoInsertionAdapter, applicationInfo);
    }

    @Override
    public void insertMediaProviders(List<LyricsMediaProvider> mediaProviders) {
        // All providers go in one transaction. Each one needs the id of an additional-cache row
        // that already exists, because that id is bound unchecked.
        insertAll(mediaProviderInsertionAdapter, mediaProviders);
    }

    @Override
    public LyricsQuery findQueryByKey(String key) {
        // Matches the exact query text. Returns null when no history entry has it.
        return first(readQueries(queryWithKey("SELECT * FROM lyrics_query WHERE `query` = ?", key)));
    }

    @Override
    public long insertQuery(LyricsQuery query) {
        return insert(queryInsertionAdapter, query);
    }

    @Override
    public void updateQuery(LyricsQuery query) {
        // The entity must carry the id of an existing row, since that id is the WHERE value.
        update(queryUpdateAdapter, query);
    }

    @Override
    public void deleteAdditionalCacheByKey(String key) {
        database.assertNotMainThread();
        // The statement is bound before the transaction opens. The release in finally hands it
        // back for the next call even if execution throws.
        SupportSQLiteStatement statement = deleteAdditionalCacheStatement.acquire();
        if (key == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, key);
        }
        database.beginTransaction();
        try {
            // Removes every additional-cache row whose description equals the key. Zero matches is
            // not an error.
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAdditionalCacheStatement.release(statement);
        }
    }

    @Override
    public void deleteQueryCaches(long id, LyricsType type) {
        database.assertNotMainThread();
        SupportSQLiteStatement statement = deleteQueryCacheStatement.acquire();
        statement.bindLong(1, id);
        // A null type binds NULL, which no stored type equals, so nothing is deleted in that case.
        if (type == null) {
            statement.bindNull(2);
        } else {
            statement.bindLong(2, Converters.toOrdinal(type));
        }
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteQueryCacheStatement.release(statement);
        }
    }

    @Override
    public List<LyricsMediaProvider> findMediaProvidersByKey(String key) {
        // The join keeps the providers whose lyrics_additional_cache_id points at the
        // additional-cache row with this description. The rows come back in no set order.
        RoomSQLiteQuery query = queryWithKey("SELECT lyrics_media_provider.* FROM lyrics_media_provider INNER JOIN lyrics_additional_cache ON lyrics_media_provider.lyrics_additional_cache_id = lyrics_additional_cache.id WHERE lyrics_additional_cache.description = ?", key);
        database.assertNotMainThread();
        Cursor cursor = DBUtil.query(database, query, false, null);
        List<LyricsMediaProvider> list;
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int urlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "url");
            int startIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start");
            int cacheIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lyrics_additional_cache_id");
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(new LyricsMediaProvider(cursor.getLong(idIndex), cursor.getString(nameIndex),
                        cursor.getString(urlIndex), cursor.getInt(startIndex), cursor.getLong(cacheIdIndex)));
            }
        } finally {
            cursor.close();
            query.release();
        }
        return list;
    }

    /**
     * The history: every query, the latest first.
     */
    @Override
    public List<LyricsQuery> getQueries() {
        return readQueries(RoomSQLiteQuery.acquire("SELECT * FROM lyrics_query ORDER BY order_time DESC", 0));
    }

    @Override
    public List<LyricsCache> findCachesByQueryId(long id) {
        // Walks lyrics_query_cache from the query id to the cached lyrics. Link rows with a NULL
        // lyrics_cache_id join to nothing and are left out.
        return readCaches(queryWithId("SELECT lyrics_cache.* FROM lyrics_cache INNER JOIN lyrics_query_cache ON lyrics_query_cache.lyrics_cache_id = lyrics_cache.id WHERE lyrics_query_cache.lyrics_query_id = ?", id));
    }

    @Override
    public LyricsAudio findAudioById(long id) {
        // The query is acquired here and released in the finally below, after the cursor is
        // closed.
        RoomSQLiteQuery query = queryWithId("SELECT * FROM lyrics_audio WHERE id = ?", id);
        database.assertNotMainThread();
        Cursor cursor = DBUtil.query(database, query, false, null);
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
            int coverIndex = CursorUtil.getColumnIndexOrThrow(cursor, "cover");
            int queueIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "queue_id");
            // Column indices are resolved before the row check, so a missing column throws even
            // for an unknown id. No row returns null.
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new LyricsAudio(cursor.getLong(idIndex), cursor.getString(pathIndex),
                    cursor.getString(titleIndex), cursor.getString(artistIndex), cursor.getString(albumIndex),
                    cursor.getInt(yearIndex), cursor.getLong(durationIndex), cursor.getString(coverUriIndex),
                    cursor.getString(musicUriIndex), cursor.getString(coverIndex), getLongOrNull(cursor, queueIdIndex));
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public List<LyricsCache> findLyricsByIds(List<Long> ids) {
        // Builds one placeholder per id. For example, ids [4, null, 9] give IN (?,?,?) with 4,
        // NULL and 9 bound in order; the NULL matches no row, so at most the rows with ids 4 and 9
        // come back.
        StringBuilder sql = StringUtil.newStringBuilder();
        sql.append("SELECT * FROM lyrics_cache WHERE id IN (");
        StringUtil.appendPlaceholders(sql, ids.size());
        sql.append(")");
        // The argument count must equal the number of placeholders, which holds because both come
        // from ids.size().
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql.toString(), ids.size());
        int argIndex = 1;
        for (Long id : ids) {
            if (id == null) {
                query.bindNull(argIndex);
            } else {
                query.bindLong(argIndex, id);
            }
            argIndex++;
        }
        return readCaches(query);
    }

    @Override
    public LyricsCache findLyricsByKey(String key) {
        // Looks up by the lyrics text itself, not by description.
        return first(readCaches(queryWithKey("SELECT * FROM lyrics_cache WHERE lyrics = ?", key)));
    }

    @Override
    public long insertAudio(LyricsAudio data) {
        return insert(audioInsertionAdapter, data);
    }

    @Override
    public long insertLyricsItem(LyricsCache data) {
        // Returns the new id, which the caller can link to a query through a LyricsQueryCache
        // entry.
        return insert(cacheInsertionAdapter, data);
    }

    @Override
    public LyricsApplicationInfo findApplicationInfoById(long id) {
        return first(readApplicationInfos(queryWithId("SELECT * FROM lyrics_application_info WHERE id = ?", id)));
    }

    @Override
    public LyricsApplicationInfo findApplicationInfoByKey(String key) {
        // The key is matched against package_name.
        return first(readApplicationInfos(queryWithKey("SELECT * FROM lyrics_application_info WHERE package_name = ?", key)));
    }

    @Override
    public List<LyricsQueryCache> findQueryCacheListByType(String qid, LyricsType type) {
        // Two parameters: the query text, matched through the join to lyrics_query, and the type
        // ordinal. A null in either one makes the WHERE clause false, so the list comes back
        // empty.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT lyrics_query_cache.* FROM lyrics_query_cache INNER JOIN lyrics_query ON lyrics_query_cache.lyrics_query_id = lyrics_query.id WHERE lyrics_query.`query` = ? AND lyrics_query_cache.type = ?", 2);
        if (qid == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, qid);
        }
        if (type == null) {
            query.bindNull(2);
        } else {
            query.bindLong(2, Converters.toOrdinal(type));
        }
        database.assertNotMainThread();
        Cursor cursor = DBUtil.query(database, query, false, null);
        List<LyricsQueryCache> list;
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int queryIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lyrics_query_id");
            int cacheIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "lyrics_cache_id");
            int nextTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "empty_request_next_time");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // The lyrics cache id and next-time columns are nullable and read back as null
                // Longs. The query id is read as a plain long.
                list.add(new LyricsQueryCache(cursor.getLong(idIndex), cursor.getLong(queryIdIndex),
                        getLongOrNull(cursor, cacheIdIndex), getLongOrNull(cursor, nextTimeIndex),
                        Converters.toLyricsType(cursor.getInt(typeIndex))));
            }
        } finally {
            cursor.close();
            query.release();
        }
        return list;
    }

    @Override
    public LyricsCurrent findCurrentById(long id) {
        return first(readCurrents(queryWithId("SELECT * FROM lyrics_current WHERE id = ?", id)));
    }

    @Override
    public LyricsCurrent findCurrentByKey(String key) {
        // Follows lyrics_query.lyrics_current_id from the row whose text equals the key. A query
        // with a NULL link yields null.
        return first(readCurrents(queryWithKey("SELECT lyrics_current.* FROM lyrics_current INNER JOIN lyrics_query ON lyrics_query.lyrics_current_id = lyrics_current.id WHERE lyrics_query.`query` = ?", key)));
    }

    @Override
    public long insertCurrent(LyricsCurrent current) {
        // Returns the new id, which a query row can then use as its lyrics_current_id.
        return insert(currentInsertionAdapter, current);
    }

    @Override
    public void updateCurrent(LyricsCurrent current) {
        update(currentUpdateAdapter, current);
    }

    @Override
    public LyricsAdditionalCache findAdditionalCache(String key) {
        // A null key binds NULL and so always ends in a null result.
        RoomSQLiteQuery query = queryWithKey("SELECT * FROM lyrics_additional_cache WHERE description = ?", key);
        database.assertNotMainThread();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int descriptionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "description");
            int trackImageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "track_image");
            int trackThumbnailIndex = CursorUtil.getColumnIndexOrThrow(cursor, "track_thumbnail");
            int albumImageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "album_image");
            int albumThumbnailIndex = CursorUtil.getColumnIndexOrThrow(cursor, "album_thumbnail");
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new LyricsAdditionalCache(cursor.getLong(idIndex), cursor.getString(descriptionIndex),
                    cursor.getString(trackImageIndex), cursor.getString(trackThumbnailIndex),
                    cursor.getString(albumImageIndex), cursor.getString(albumThumbnailIndex));
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public long insertAdditionalCache(LyricsAdditionalCache cacheEntity) {
        return insert(additionalCacheInsertionAdapter, cacheEntity);
    }

    @Override
    public void insertQueryCacheList(List<LyricsQueryCache> list) {
        // One transaction for the whole list, so either all entries are stored or none are.
        insertAll(queryCacheInsertionAdapter, list);
    }

    @Override
    public void updateCurrentLyrics(String key, String lyrics) {
        database.assertNotMainThread();
        SupportSQLiteStatement statement = updateCurrentLyricsStatement.acquire();
        // Parameter 1 is the new lyrics text and parameter 2 is the query text the subquery looks
        // up.
        statement.bindString(1, lyrics);
        statement.bindString(2, key);
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updateCurrentLyricsStatement.release(statement);
        }
    }

    /**
     * The delete and the insert run in one transaction, like PlayerQueueDao.saveQueues.
     */
    @Override
    public void saveAdditionalCache(LyricsAdditionalCache lyricsAdditionalCache) {
        // The inherited save runs inside this transaction. If it throws, setTransactionSuccessful
        // is skipped and endTransaction rolls back everything it wrote.
        database.beginTransaction();
        try {
            super.saveAdditionalCache(lyricsAdditionalCache);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void saveQueryCache(long qid, LyricsType type, List<LyricsQueryCache> lyricsQueryCacheList) {
        // Same wrapping as saveAdditionalCache, here for the query-cache list of one query id and
        // type.
        database.beginTransaction();
        try {
            super.saveQueryCache(qid, type, lyricsQueryCacheList);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
