/*
 * Defines the concrete database behind the lyrics cache and the player queues, and manages the
 * schema and contents of ten tables. createOpenHelper wraps a delegate in a RoomOpenHelper and
 * builds the open helper through the configuration's factory. The delegate builds the tables on a
 * new file, compares an existing file's tables against expected descriptions, and turns on foreign
 * keys each time a connection opens. createInvalidationTracker registers the same ten tables for
 * change notifications, and clearAllTables empties them inside one transaction. Each of the two
 * getters creates its DAO at most once, passing this database to it, and caches it in a volatile
 * field shared by all callers.
 */
package com.quavotro.search.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.data.queue.LyricsCacheDao;
import app.data.queue.LyricsDaoImpl;
import app.data.queue.PlayQueueStore;
import app.data.queue.PlayerQueueDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Fills in the schema, clearing, tracking and DAO hooks that QuavotroDataBase leaves open, and
 * holds the two lazily created DAO instances.
 */
public final class QuavotroDataBase_Impl extends QuavotroDataBase {
  /**
   * Stays null until the first getLyricsDao call. Being volatile, a value written inside the
   * locked block is visible to later readers that skip the lock.
   */
  public volatile LyricsCacheDao lyricsDao;

  /**
   * Typed as PlayQueueStore but filled with a PlayerQueueDao by getPlayerQueueDao, under the same
   * lazy, locked creation as lyricsDao.
   */
  public volatile PlayQueueStore playerQueueDao;

  /**
   * The delegate is built with schema version 1. The first hash string passed to RoomOpenHelper
   * after the delegate is the same literal that createAllTables writes into room_master_table, so
   * the two must change together.
   */
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // createAllTables builds the whole schema on an empty file, dropAllTables drops the ten tables,
    // and onOpen runs on every open. Any table, column, key or index added in createAllTables also
    // needs a matching block in onValidateSchema and a matching name in createInvalidationTracker.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // SQLite accepts a foreign key that names a table not yet created and checks it only when
      // rows change, so lyrics_current can refer to lyrics_query before that table exists. IF NOT
      // EXISTS makes each statement do nothing for a table or index that is already present.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lyrics_cache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `description` TEXT, `lyrics` TEXT)");
        // The id of each row is itself a foreign key into lyrics_query.lyrics_current_id. Deleting
        // the lyrics_query row whose lyrics_current_id equals this id deletes this row too. The
        // check is deferred to commit, so both rows can be written in either order within one
        // transaction.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lyrics_current` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `description` TEXT NOT NULL, `lyrics` TEXT NOT NULL, `type` INTEGER NOT NULL, FOREIGN KEY(`id`) REFERENCES `lyrics_query`(`lyrics_current_id`) ON UPDATE NO ACTION ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED)");
        // The three nullable link columns have no DEFAULT clause, so SET DEFAULT on delete writes
        // NULL into them. For example, deleting a lyrics_audio row clears lyrics_audio_id in the
        // query that pointed to it. These keys are not deferred and are checked per statement.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lyrics_query` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `query` TEXT NOT NULL, `lyrics_current_id` INTEGER, `lyrics_application_info_id` INTEGER, `lyrics_audio_id` INTEGER, `order_time` INTEGER NOT NULL, FOREIGN KEY(`lyrics_current_id`) REFERENCES `lyrics_current`(`id`) ON UPDATE NO ACTION ON DELETE SET DEFAULT , FOREIGN KEY(`lyrics_audio_id`) REFERENCES `lyrics_audio`(`id`) ON UPDATE NO ACTION ON DELETE SET DEFAULT , FOREIGN KEY(`lyrics_application_info_id`) REFERENCES `lyrics_application_info`(`id`) ON UPDATE NO ACTION ON DELETE SET DEFAULT )");
        // At most one row can exist per query text; inserting a duplicate query fails unless the
        // insert names a conflict policy.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_lyrics_query_query` ON `lyrics_query` (`query`)");
        // Besides allowing each current-lyrics id to be linked from only one query, this unique
        // index supplies the unique parent key that the foreign key in lyrics_current requires.
        // Several rows may still hold NULL here.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_lyrics_query_lyrics_current_id` ON `lyrics_query` (`lyrics_current_id`)");
        // Plays the same role for lyrics_audio's foreign key as the index above does for
        // lyrics_current. Rows with NULL do not collide with one another.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_lyrics_query_lyrics_audio_id` ON `lyrics_query` (`lyrics_audio_id`)");
        // Not unique, so many queries can point at the same application info row.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_lyrics_query_lyrics_application_info_id` ON `lyrics_query` (`lyrics_application_info_id`)");
        // Linked to lyrics_query the same way lyrics_current is: its id must match a
        // lyrics_query.lyrics_audio_id at commit, and deleting that query row deletes this one.
        // queue_id has no foreign key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lyrics_audio` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT, `title` TEXT, `artist` TEXT, `album` TEXT, `year` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `cover_uri` TEXT, `music_uri` TEXT, `cover` TEXT, `queue_id` INTEGER, FOREIGN KEY(`id`) REFERENCES `lyrics_query`(`lyrics_audio_id`) ON UPDATE NO ACTION ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lyrics_application_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `package_name` TEXT NOT NULL, `name` TEXT NOT NULL, `icon` TEXT NOT NULL)");
        // Keeps one application info row per package_name.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_lyrics_application_info_package_name` ON `lyrics_application_info` (`package_name`)");
        // Ties a query to an optional cache row. Deleting either the query or the cache row
        // deletes this row. A NULL lyrics_cache_id is not checked against lyrics_cache.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lyrics_query_cache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `lyrics_query_id` INTEGER NOT NULL, `lyrics_cache_id` INTEGER, `empty_request_next_time` INTEGER, `type` INTEGER NOT NULL, FOREIGN KEY(`lyrics_query_id`) REFERENCES `lyrics_query`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED, FOREIGN KEY(`lyrics_cache_id`) REFERENCES `lyrics_cache`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE DEFERRABLE INITIALLY DEFERRED)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_lyrics_query_cache_lyrics_query_id` ON `lyrics_query_cache` (`lyrics_query_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_lyrics_query_cache_lyrics_cache_id` ON `lyrics_query_cache` (`lyrics_cache_id`)");
        // Has no foreign keys or indices. Rows are ordered only by their autoincrement id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `player_queue` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT, `title` TEXT, `artist` TEXT, `album` TEXT, `year` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `cover_uri` TEXT, `music_uri` TEXT)");
        // Uses the same column layout as player_queue and is kept in a separate table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `player_no_shuffle_queue` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT, `title` TEXT, `artist` TEXT, `album` TEXT, `year` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `cover_uri` TEXT, `music_uri` TEXT)");
        // The unique index on description below allows one additional-cache row per description.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lyrics_additional_cache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `description` TEXT NOT NULL, `track_image` TEXT, `track_thumbnail` TEXT, `album_image` TEXT, `album_thumbnail` TEXT)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_lyrics_additional_cache_description` ON `lyrics_additional_cache` (`description`)");
        // Unlike the other foreign keys, this one is not deferred. Each lyrics_media_provider row
        // must point at an existing lyrics_additional_cache row when it is written, and is deleted
        // when that row is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lyrics_media_provider` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `url` TEXT NOT NULL, `start` INTEGER NOT NULL, `lyrics_additional_cache_id` INTEGER NOT NULL, FOREIGN KEY(`lyrics_additional_cache_id`) REFERENCES `lyrics_additional_cache`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_lyrics_media_provider_lyrics_additional_cache_id` ON `lyrics_media_provider` (`lyrics_additional_cache_id`)");
        // Room reads this single-row table on open to compare the stored identity hash with the
        // one it expects.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 makes INSERT OR REPLACE overwrite the one row rather than add another.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fe738c7dea444b48b0b62e9ec0d3fee9')");
      }

      // Drops the same ten tables that createAllTables makes. Their indices go with them, and
      // room_master_table is left in place.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `lyrics_cache`");
        _db.execSQL("DROP TABLE IF EXISTS `lyrics_current`");
        _db.execSQL("DROP TABLE IF EXISTS `lyrics_query`");
        _db.execSQL("DROP TABLE IF EXISTS `lyrics_audio`");
        _db.execSQL("DROP TABLE IF EXISTS `lyrics_application_info`");
        _db.execSQL("DROP TABLE IF EXISTS `lyrics_query_cache`");
        _db.execSQL("DROP TABLE IF EXISTS `player_queue`");
        _db.execSQL("DROP TABLE IF EXISTS `player_no_shuffle_queue`");
        _db.execSQL("DROP TABLE IF EXISTS `lyrics_additional_cache`");
        _db.execSQL("DROP TABLE IF EXISTS `lyrics_media_provider`");
        // Callbacks hear about the destructive migration only after every drop has run.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // The schema already exists when this runs, so this method only forwards to the registered
      // callbacks.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // The order matters here. The connection is stored first, foreign keys are enabled next,
      // then the tracker is set up, and the user callbacks run last with all of this in place.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Base-class operations such as beginTransaction work through mDatabase, so it must be set
        // before anything else on this connection.
        mDatabase = _db;
        // SQLite leaves foreign keys off for every new connection. Without this line none of the
        // CASCADE or SET DEFAULT actions declared in createAllTables would run.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares change tracking on this connection for the tables named in
        // createInvalidationTracker.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // No work is needed after migrations.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Removes full-text-search sync triggers before migrations run. The schema here declares no
      // FTS tables.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Checks the tables in creation order and returns at the first mismatch, so later tables are
      // not read. The failure message holds the expected and the found description.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each expected TableInfo must match what createAllTables creates. A column declared NOT NULL there is
        // true here, the primary key column gets 1, and foreign keys and indices must list the
        // same tables, actions and columns. The map and set capacities only match the entry counts
        // and have no effect on the result.
        final HashMap<String, TableInfo.Column> _columnsLyricsCache = new HashMap<String, TableInfo.Column>(3);
        // The arguments are the column name, affinity, not-null flag, position in the primary key
        // (0 for columns outside it), and default value. Here id is NOT NULL, first in the key,
        // with no default.
        _columnsLyricsCache.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsLyricsCache.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsLyricsCache.put("lyrics", new TableInfo.Column("lyrics", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLyricsCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLyricsCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLyricsCache = new TableInfo("lyrics_cache", _columnsLyricsCache, _foreignKeysLyricsCache, _indicesLyricsCache);
        // Reads the table as it exists in the file. A table that is absent reads back with no
        // columns and so fails the comparison.
        final TableInfo _existingLyricsCache = TableInfo.read(_db, "lyrics_cache");
        if (! _infoLyricsCache.equals(_existingLyricsCache)) {
          return new RoomOpenHelper.ValidationResult(false, "lyrics_cache(com.quavotro.data.model.database.LyricsCache).\n"
                  + " Expected:\n" + _infoLyricsCache + "\n"
                  + " Found:\n" + _existingLyricsCache);
        }
        final HashMap<String, TableInfo.Column> _columnsLyricsCurrent = new HashMap<String, TableInfo.Column>(4);
        _columnsLyricsCurrent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsLyricsCurrent.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, 1));
        _columnsLyricsCurrent.put("lyrics", new TableInfo.Column("lyrics", "TEXT", true, 0, null, 1));
        _columnsLyricsCurrent.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLyricsCurrent = new HashSet<TableInfo.ForeignKey>(1);
        // The arguments are the referenced table, the on-delete action, the on-update action, the
        // local columns and the referenced columns. The constructor takes no deferral flag, so
        // DEFERRABLE INITIALLY DEFERRED is not part of the check.
        _foreignKeysLyricsCurrent.add(new TableInfo.ForeignKey("lyrics_query", "CASCADE", "NO ACTION",Arrays.asList("id"),Arrays.asList("lyrics_current_id")));
        final HashSet<TableInfo.Index> _indicesLyricsCurrent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLyricsCurrent = new TableInfo("lyrics_current", _columnsLyricsCurrent, _foreignKeysLyricsCurrent, _indicesLyricsCurrent);
        final TableInfo _existingLyricsCurrent = TableInfo.read(_db, "lyrics_current");
        if (! _infoLyricsCurrent.equals(_existingLyricsCurrent)) {
          return new RoomOpenHelper.ValidationResult(false, "lyrics_current(com.quavotro.data.model.database.LyricsCurrent).\n"
                  + " Expected:\n" + _infoLyricsCurrent + "\n"
                  + " Found:\n" + _existingLyricsCurrent);
        }
        final HashMap<String, TableInfo.Column> _columnsLyricsQuery = new HashMap<String, TableInfo.Column>(6);
        _columnsLyricsQuery.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsLyricsQuery.put("query", new TableInfo.Column("query", "TEXT", true, 0, null, 1));
        _columnsLyricsQuery.put("lyrics_current_id", new TableInfo.Column("lyrics_current_id", "INTEGER", false, 0, null, 1));
        _columnsLyricsQuery.put("lyrics_application_info_id", new TableInfo.Column("lyrics_application_info_id", "INTEGER", false, 0, null, 1));
        _columnsLyricsQuery.put("lyrics_audio_id", new TableInfo.Column("lyrics_audio_id", "INTEGER", false, 0, null, 1));
        _columnsLyricsQuery.put("order_time", new TableInfo.Column("order_time", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLyricsQuery = new HashSet<TableInfo.ForeignKey>(3);
        // All three links expect SET DEFAULT on delete and NO ACTION on update, matching the
        // CREATE TABLE statement.
        _foreignKeysLyricsQuery.add(new TableInfo.ForeignKey("lyrics_current", "SET DEFAULT", "NO ACTION",Arrays.asList("lyrics_current_id"),Arrays.asList("id")));
        _foreignKeysLyricsQuery.add(new TableInfo.ForeignKey("lyrics_audio", "SET DEFAULT", "NO ACTION",Arrays.asList("lyrics_audio_id"),Arrays.asList("id")));
        _foreignKeysLyricsQuery.add(new TableInfo.ForeignKey("lyrics_application_info", "SET DEFAULT", "NO ACTION",Arrays.asList("lyrics_application_info_id"),Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesLyricsQuery = new HashSet<TableInfo.Index>(4);
        // The unique flags here are true, true, true and false, in the same order as the four
        // CREATE INDEX statements on lyrics_query.
        _indicesLyricsQuery.add(new TableInfo.Index("index_lyrics_query_query", true, Arrays.asList("query")));
        _indicesLyricsQuery.add(new TableInfo.Index("index_lyrics_query_lyrics_current_id", true, Arrays.asList("lyrics_current_id")));
        _indicesLyricsQuery.add(new TableInfo.Index("index_lyrics_query_lyrics_audio_id", true, Arrays.asList("lyrics_audio_id")));
        _indicesLyricsQuery.add(new TableInfo.Index("index_lyrics_query_lyrics_application_info_id", false, Arrays.asList("lyrics_application_info_id")));
        final TableInfo _infoLyricsQuery = new TableInfo("lyrics_query", _columnsLyricsQuery, _foreignKeysLyricsQuery, _indicesLyricsQuery);
        final TableInfo _existingLyricsQuery = TableInfo.read(_db, "lyrics_query");
        if (! _infoLyricsQuery.equals(_existingLyricsQuery)) {
          return new RoomOpenHelper.ValidationResult(false, "lyrics_query(com.quavotro.data.model.database.LyricsQuery).\n"
                  + " Expected:\n" + _infoLyricsQuery + "\n"
                  + " Found:\n" + _existingLyricsQuery);
        }
        final HashMap<String, TableInfo.Column> _columnsLyricsAudio = new HashMap<String, TableInfo.Column>(11);
        _columnsLyricsAudio.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsLyricsAudio.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
        _columnsLyricsAudio.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsLyricsAudio.put("artist", new TableInfo.Column("artist", "TEXT", false, 0, null, 1));
        _columnsLyricsAudio.put("album", new TableInfo.Column("album", "TEXT", false, 0, null, 1));
        _columnsLyricsAudio.put("year", new TableInfo.Column("year", "INTEGER", true, 0, null, 1));
        _columnsLyricsAudio.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        _columnsLyricsAudio.put("cover_uri", new TableInfo.Column("cover_uri", "TEXT", false, 0, null, 1));
        _columnsLyricsAudio.put("music_uri", new TableInfo.Column("music_uri", "TEXT", false, 0, null, 1));
        _columnsLyricsAudio.put("cover", new TableInfo.Column("cover", "TEXT", false, 0, null, 1));
        // queue_id is nullable and has no foreign key entry, matching the CREATE TABLE statement.
        _columnsLyricsAudio.put("queue_id", new TableInfo.Column("queue_id", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLyricsAudio = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysLyricsAudio.add(new TableInfo.ForeignKey("lyrics_query", "CASCADE", "NO ACTION",Arrays.asList("id"),Arrays.asList("lyrics_audio_id")));
        final HashSet<TableInfo.Index> _indicesLyricsAudio = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLyricsAudio = new TableInfo("lyrics_audio", _columnsLyricsAudio, _foreignKeysLyricsAudio, _indicesLyricsAudio);
        final TableInfo _existingLyricsAudio = TableInfo.read(_db, "lyrics_audio");
        if (! _infoLyricsAudio.equals(_existingLyricsAudio)) {
          return new RoomOpenHelper.ValidationResult(false, "lyrics_audio(com.quavotro.data.model.database.LyricsAudio).\n"
                  + " Expected:\n" + _infoLyricsAudio + "\n"
                  + " Found:\n" + _existingLyricsAudio);
        }
        final HashMap<String, TableInfo.Column> _columnsLyricsApplicationInfo = new HashMap<String, TableInfo.Column>(4);
        _columnsLyricsApplicationInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsLyricsApplicationInfo.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 0, null, 1));
        _columnsLyricsApplicationInfo.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsLyricsApplicationInfo.put("icon", new TableInfo.Column("icon", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLyricsApplicationInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLyricsApplicationInfo = new HashSet<TableInfo.Index>(1);
        // A unique index on package_name is expected, matching CREATE UNIQUE INDEX in
        // createAllTables.
        _indicesLyricsApplicationInfo.add(new TableInfo.Index("index_lyrics_application_info_package_name", true, Arrays.asList("package_name")));
        final TableInfo _infoLyricsApplicationInfo = new TableInfo("lyrics_application_info", _columnsLyricsApplicationInfo, _foreignKeysLyricsApplicationInfo, _indicesLyricsApplicationInfo);
        final TableInfo _existingLyricsApplicationInfo = TableInfo.read(_db, "lyrics_application_info");
        if (! _infoLyricsApplicationInfo.equals(_existingLyricsApplicationInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "lyrics_application_info(com.quavotro.data.model.database.LyricsApplicationInfo).\n"
                  + " Expected:\n" + _infoLyricsApplicationInfo + "\n"
                  + " Found:\n" + _existingLyricsApplicationInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsLyricsQueryCache = new HashMap<String, TableInfo.Column>(5);
        _columnsLyricsQueryCache.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsLyricsQueryCache.put("lyrics_query_id", new TableInfo.Column("lyrics_query_id", "INTEGER", true, 0, null, 1));
        _columnsLyricsQueryCache.put("lyrics_cache_id", new TableInfo.Column("lyrics_cache_id", "INTEGER", false, 0, null, 1));
        // empty_request_next_time is the only nullable column besides lyrics_cache_id in this
        // table.
        _columnsLyricsQueryCache.put("empty_request_next_time", new TableInfo.Column("empty_request_next_time", "INTEGER", false, 0, null, 1));
        _columnsLyricsQueryCache.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLyricsQueryCache = new HashSet<TableInfo.ForeignKey>(2);
        // Both links expect CASCADE, so a mismatch in either on-delete action fails validation.
        _foreignKeysLyricsQueryCache.add(new TableInfo.ForeignKey("lyrics_query", "CASCADE", "NO ACTION",Arrays.asList("lyrics_query_id"),Arrays.asList("id")));
        _foreignKeysLyricsQueryCache.add(new TableInfo.ForeignKey("lyrics_cache", "CASCADE", "NO ACTION",Arrays.asList("lyrics_cache_id"),Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesLyricsQueryCache = new HashSet<TableInfo.Index>(2);
        _indicesLyricsQueryCache.add(new TableInfo.Index("index_lyrics_query_cache_lyrics_query_id", false, Arrays.asList("lyrics_query_id")));
        _indicesLyricsQueryCache.add(new TableInfo.Index("index_lyrics_query_cache_lyrics_cache_id", false, Arrays.asList("lyrics_cache_id")));
        final TableInfo _infoLyricsQueryCache = new TableInfo("lyrics_query_cache", _columnsLyricsQueryCache, _foreignKeysLyricsQueryCache, _indicesLyricsQueryCache);
        final TableInfo _existingLyricsQueryCache = TableInfo.read(_db, "lyrics_query_cache");
        if (! _infoLyricsQueryCache.equals(_existingLyricsQueryCache)) {
          return new RoomOpenHelper.ValidationResult(false, "lyrics_query_cache(com.quavotro.data.model.database.LyricsQueryCache).\n"
                  + " Expected:\n" + _infoLyricsQueryCache + "\n"
                  + " Found:\n" + _existingLyricsQueryCache);
        }
        // player_queue and player_no_shuffle_queue expect identical columns and are told apart
        // only by the table name passed to TableInfo.
        final HashMap<String, TableInfo.Column> _columnsPlayerQueue = new HashMap<String, TableInfo.Column>(9);
        _columnsPlayerQueue.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsPlayerQueue.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
        _columnsPlayerQueue.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsPlayerQueue.put("artist", new TableInfo.Column("artist", "TEXT", false, 0, null, 1));
        _columnsPlayerQueue.put("album", new TableInfo.Column("album", "TEXT", false, 0, null, 1));
        _columnsPlayerQueue.put("year", new TableInfo.Column("year", "INTEGER", true, 0, null, 1));
        _columnsPlayerQueue.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        _columnsPlayerQueue.put("cover_uri", new TableInfo.Column("cover_uri", "TEXT", false, 0, null, 1));
        _columnsPlayerQueue.put("music_uri", new TableInfo.Column("music_uri", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlayerQueue = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlayerQueue = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlayerQueue = new TableInfo("player_queue", _columnsPlayerQueue, _foreignKeysPlayerQueue, _indicesPlayerQueue);
        final TableInfo _existingPlayerQueue = TableInfo.read(_db, "player_queue");
        if (! _infoPlayerQueue.equals(_existingPlayerQueue)) {
          return new RoomOpenHelper.ValidationResult(false, "player_queue(com.quavotro.data.model.database.PlayerQueue).\n"
                  + " Expected:\n" + _infoPlayerQueue + "\n"
                  + " Found:\n" + _existingPlayerQueue);
        }
        final HashMap<String, TableInfo.Column> _columnsPlayerNoShuffleQueue = new HashMap<String, TableInfo.Column>(9);
        _columnsPlayerNoShuffleQueue.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsPlayerNoShuffleQueue.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
        _columnsPlayerNoShuffleQueue.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsPlayerNoShuffleQueue.put("artist", new TableInfo.Column("artist", "TEXT", false, 0, null, 1));
        _columnsPlayerNoShuffleQueue.put("album", new TableInfo.Column("album", "TEXT", false, 0, null, 1));
        _columnsPlayerNoShuffleQueue.put("year", new TableInfo.Column("year", "INTEGER", true, 0, null, 1));
        _columnsPlayerNoShuffleQueue.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        _columnsPlayerNoShuffleQueue.put("cover_uri", new TableInfo.Column("cover_uri", "TEXT", false, 0, null, 1));
        _columnsPlayerNoShuffleQueue.put("music_uri", new TableInfo.Column("music_uri", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlayerNoShuffleQueue = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlayerNoShuffleQueue = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlayerNoShuffleQueue = new TableInfo("player_no_shuffle_queue", _columnsPlayerNoShuffleQueue, _foreignKeysPlayerNoShuffleQueue, _indicesPlayerNoShuffleQueue);
        final TableInfo _existingPlayerNoShuffleQueue = TableInfo.read(_db, "player_no_shuffle_queue");
        if (! _infoPlayerNoShuffleQueue.equals(_existingPlayerNoShuffleQueue)) {
          return new RoomOpenHelper.ValidationResult(false, "player_no_shuffle_queue(com.quavotro.data.model.database.PlayerNoShuffleQueue).\n"
                  + " Expected:\n" + _infoPlayerNoShuffleQueue + "\n"
                  + " Found:\n" + _existingPlayerNoShuffleQueue);
        }
        final HashMap<String, TableInfo.Column> _columnsLyricsAdditionalCache = new HashMap<String, TableInfo.Column>(6);
        _columnsLyricsAdditionalCache.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsLyricsAdditionalCache.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, 1));
        _columnsLyricsAdditionalCache.put("track_image", new TableInfo.Column("track_image", "TEXT", false, 0, null, 1));
        _columnsLyricsAdditionalCache.put("track_thumbnail", new TableInfo.Column("track_thumbnail", "TEXT", false, 0, null, 1));
        _columnsLyricsAdditionalCache.put("album_image", new TableInfo.Column("album_image", "TEXT", false, 0, null, 1));
        _columnsLyricsAdditionalCache.put("album_thumbnail", new TableInfo.Column("album_thumbnail", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLyricsAdditionalCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLyricsAdditionalCache = new HashSet<TableInfo.Index>(1);
        // description must carry a unique index, matching the CREATE UNIQUE INDEX on
        // lyrics_additional_cache.
        _indicesLyricsAdditionalCache.add(new TableInfo.Index("index_lyrics_additional_cache_description", true, Arrays.asList("description")));
        final TableInfo _infoLyricsAdditionalCache = new TableInfo("lyrics_additional_cache", _columnsLyricsAdditionalCache, _foreignKeysLyricsAdditionalCache, _indicesLyricsAdditionalCache);
        final TableInfo _existingLyricsAdditionalCache = TableInfo.read(_db, "lyrics_additional_cache");
        if (! _infoLyricsAdditionalCache.equals(_existingLyricsAdditionalCache)) {
          return new RoomOpenHelper.ValidationResult(false, "lyrics_additional_cache(com.quavotro.data.model.database.LyricsAdditionalCache).\n"
                  + " Expected:\n" + _infoLyricsAdditionalCache + "\n"
                  + " Found:\n" + _existingLyricsAdditionalCache);
        }
        final HashMap<String, TableInfo.Column> _columnsLyricsMediaProvider = new HashMap<String, TableInfo.Column>(5);
        _columnsLyricsMediaProvider.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsLyricsMediaProvider.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsLyricsMediaProvider.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, 1));
        _columnsLyricsMediaProvider.put("start", new TableInfo.Column("start", "INTEGER", true, 0, null, 1));
        _columnsLyricsMediaProvider.put("lyrics_additional_cache_id", new TableInfo.Column("lyrics_additional_cache_id", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLyricsMediaProvider = new HashSet<TableInfo.ForeignKey>(1);
        // This key is immediate in the SQL, but that difference is not visible in this comparison.
        _foreignKeysLyricsMediaProvider.add(new TableInfo.ForeignKey("lyrics_additional_cache", "CASCADE", "NO ACTION",Arrays.asList("lyrics_additional_cache_id"),Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesLyricsMediaProvider = new HashSet<TableInfo.Index>(1);
        _indicesLyricsMediaProvider.add(new TableInfo.Index("index_lyrics_media_provider_lyrics_additional_cache_id", false, Arrays.asList("lyrics_additional_cache_id")));
        final TableInfo _infoLyricsMediaProvider = new TableInfo("lyrics_media_provider", _columnsLyricsMediaProvider, _foreignKeysLyricsMediaProvider, _indicesLyricsMediaProvider);
        final TableInfo _existingLyricsMediaProvider = TableInfo.read(_db, "lyrics_media_provider");
        if (! _infoLyricsMediaProvider.equals(_existingLyricsMediaProvider)) {
          return new RoomOpenHelper.ValidationResult(false, "lyrics_media_provider(com.quavotro.data.model.database.LyricsMediaProvider).\n"
                  + " Expected:\n" + _infoLyricsMediaProvider + "\n"
                  + " Found:\n" + _existingLyricsMediaProvider);
        }
        // Reached only when all ten tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "fe738c7dea444b48b0b62e9ec0d3fee9", "fd0ceaf5f4ea20bf7a25b66992432ee7");
    // The helper configuration is built from the passed configuration and carries the open
    // callback created above. The helper itself is obtained through the configuration's factory.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    // A null name yields an in-memory database rather than a file.
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The factory from the configuration decides which SQLite implementation backs the helper.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // SQLite resets defer_foreign_keys at the end of each transaction, so the finally block
        // does not need to turn it off.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // With checks deferred or off, a row can briefly point at a parent that is already gone
      // without failing. For example, clearing lyrics_cache first deletes linked
      // lyrics_query_cache rows through CASCADE, and the later DELETE removes the rest. Every
      // table is empty by commit, so no violation remains.
      _db.execSQL("DELETE FROM `lyrics_cache`");
      _db.execSQL("DELETE FROM `lyrics_current`");
      _db.execSQL("DELETE FROM `lyrics_query`");
      _db.execSQL("DELETE FROM `lyrics_audio`");
      _db.execSQL("DELETE FROM `lyrics_application_info`");
      _db.execSQL("DELETE FROM `lyrics_query_cache`");
      _db.execSQL("DELETE FROM `player_queue`");
      _db.execSQL("DELETE FROM `player_no_shuffle_queue`");
      _db.execSQL("DELETE FROM `lyrics_additional_cache`");
      _db.execSQL("DELETE FROM `lyrics_media_provider`");
      // Reached only if every DELETE succeeded. Otherwise endTransaction rolls all of them back.
      super.setTransactionSuccessful();
    } finally {
      // Runs even when a DELETE throws, so foreign keys are turned back on for older versions in
      // every case.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A FULL checkpoint copies the write-ahead log into the main file. The cursor is closed at
      // once because its rows are not used.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open, as when this is called from within one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables and no views, so both maps are empty. The argument list must name
    // every table created in createAllTables. A table left out of it is not tracked for change notifications.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "lyrics_cache","lyrics_current","lyrics_query","lyrics_audio","lyrics_application_info","lyrics_query_cache","player_queue","player_no_shuffle_queue","lyrics_additional_cache","lyrics_media_provider");
  }

  /**
   * The first read avoids the lock once the DAO exists. The second check inside the lock stops two
   * threads that both saw null from building two instances, so every caller gets the same object.
   */
  @Override
  public LyricsCacheDao getLyricsDao() {
    if (lyricsDao != null) {
      return lyricsDao;
    } else {
      synchronized(this) {
        if(lyricsDao == null) {
          lyricsDao = new LyricsDaoImpl(this);
        }
        return lyricsDao;
      }
    }
  }

  /**
   * Follows the same lazy, locked pattern as getLyricsDao. The declared return type is
   * PlayQueueStore while the instance built is a PlayerQueueDao.
   */
  @Override
  public PlayQueueStore getPlayerQueueDao() {
    if (playerQueueDao != null) {
      return playerQueueDao;
    } else {
      synchronized(this) {
        if(playerQueueDao == null) {
          playerQueueDao = new PlayerQueueDao(this);
        }
        return playerQueueDao;
      }
    }
  }
}
