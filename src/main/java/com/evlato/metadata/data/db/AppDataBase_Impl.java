/*
 * Creates, validates and opens a Room database with two tables, and hands out one DAO per table.
 * createOpenHelper wraps a RoomOpenHelper delegate whose callbacks create, drop and check the
 * schema, and the configuration's factory builds the actual helper around it. onOpen records the
 * database and starts the invalidation tracker, which watches both tables so observers learn of
 * writes. Each DAO getter builds its instance once and reuses it afterwards. clearAllTables
 * empties both tables in one transaction, then checkpoints the log and compacts the file.
 */
package com.evlato.metadata.data.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.playback.session.PlaybackEventListener;
import app.playback.session.PlayerMetadataDaoImpl;
import app.playback.session.SessionNotifier;
import app.playback.session.WidgetListDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room loads this class by name for AppDataBase (track_metadata.db). player_metadata holds one row
 * per player package; widget_list_data holds the lists per package and list type.
 */
public final class AppDataBase_Impl extends AppDataBase {
  /**
   * Volatile so that a thread taking the unlocked path in playerMetadataDao sees a fully
   * constructed DAO that another thread published.
   */
  public volatile PlaybackEventListener playerMetadataDao;

  /**
   * Published the same way as playerMetadataDao, for widgetListDataDao.
   */
  public volatile SessionNotifier widgetListDataDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate declares schema version 1. The two trailing strings are the identity hash and
    // legacy hash that RoomOpenHelper compares with the row in room_master_table to detect a
    // schema mismatch.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // package_name is the key, so PlayerMetadataDaoImpl's INSERT OR REPLACE keeps one row per
        // player.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `player_metadata` (`package_name` TEXT NOT NULL, `media_id` TEXT, `title` TEXT, `artist` TEXT, `album` TEXT, `genre` TEXT, `year` INTEGER NOT NULL, `index` INTEGER NOT NULL, `count` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `cover_uri` TEXT, PRIMARY KEY(`package_name`))");
        // Only the autoincrement id is unique, so the same package_name and list_type can appear
        // in many rows; there is no index on either column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `widget_list_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `queueId` INTEGER, `package_name` TEXT NOT NULL, `media_uri` TEXT, `cover_uri` TEXT, `media_id` TEXT, `title` TEXT, `subtitle` TEXT, `description` TEXT, `is_track` INTEGER NOT NULL, `list_type` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps exactly one hash row, matching the first hash
        // given to RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '677fce8678214ce6d756d3f861301404')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Both tables are dropped before the callbacks hear of the destructive migration, so the
        // callbacks see an empty schema.
        _db.execSQL("DROP TABLE IF EXISTS `player_metadata`");
        _db.execSQL("DROP TABLE IF EXISTS `widget_list_data`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // The tables already exist at this point, because createAllTables runs first; this step
        // only forwards to the registered callbacks.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker starts and before the callbacks run, so both work on
        // this open connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration step and removes Room's FTS sync triggers from the database.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column gives its type, its notNull flag and its position in the primary key. For
        // example, package_name is (TEXT, true, 1) as the key, while media_id is (TEXT, false, 0)
        // and is nullable. All eleven columns mirror the CREATE TABLE statement.
        final HashMap<String, TableInfo.Column> _columnsPlayerMetadata = new HashMap<String, TableInfo.Column>(11);
        _columnsPlayerMetadata.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 1, null, 1));
        _columnsPlayerMetadata.put("media_id", new TableInfo.Column("media_id", "TEXT", false, 0, null, 1));
        _columnsPlayerMetadata.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsPlayerMetadata.put("artist", new TableInfo.Column("artist", "TEXT", false, 0, null, 1));
        _columnsPlayerMetadata.put("album", new TableInfo.Column("album", "TEXT", false, 0, null, 1));
        _columnsPlayerMetadata.put("genre", new TableInfo.Column("genre", "TEXT", false, 0, null, 1));
        _columnsPlayerMetadata.put("year", new TableInfo.Column("year", "INTEGER", true, 0, null, 1));
        _columnsPlayerMetadata.put("index", new TableInfo.Column("index", "INTEGER", true, 0, null, 1));
        _columnsPlayerMetadata.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, 1));
        _columnsPlayerMetadata.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        _columnsPlayerMetadata.put("cover_uri", new TableInfo.Column("cover_uri", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlayerMetadata = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlayerMetadata = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlayerMetadata = new TableInfo("player_metadata", _columnsPlayerMetadata, _foreignKeysPlayerMetadata, _indicesPlayerMetadata);
        // The real table is read back from the database. A difference in columns, types,
        // nullability, key positions, foreign keys or indices makes equals fail.
        final TableInfo _existingPlayerMetadata = TableInfo.read(_db, "player_metadata");
        if (! _infoPlayerMetadata.equals(_existingPlayerMetadata)) {
          // Validation stops at the first mismatch, so widget_list_data is checked only when
          // player_metadata matches. The message lists the expected and found table side by side.
          return new RoomOpenHelper.ValidationResult(false, "player_metadata(app.track.model.TrackInfo).\n"
                  + " Expected:\n" + _infoPlayerMetadata + "\n"
                  + " Found:\n" + _existingPlayerMetadata);
        }
        final HashMap<String, TableInfo.Column> _columnsWidgetListData = new HashMap<String, TableInfo.Column>(11);
        // id is the whole primary key at position 1. queueId is the only INTEGER column that may
        // be null.
        _columnsWidgetListData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsWidgetListData.put("queueId", new TableInfo.Column("queueId", "INTEGER", false, 0, null, 1));
        _columnsWidgetListData.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 0, null, 1));
        _columnsWidgetListData.put("media_uri", new TableInfo.Column("media_uri", "TEXT", false, 0, null, 1));
        _columnsWidgetListData.put("cover_uri", new TableInfo.Column("cover_uri", "TEXT", false, 0, null, 1));
        _columnsWidgetListData.put("media_id", new TableInfo.Column("media_id", "TEXT", false, 0, null, 1));
        _columnsWidgetListData.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsWidgetListData.put("subtitle", new TableInfo.Column("subtitle", "TEXT", false, 0, null, 1));
        _columnsWidgetListData.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsWidgetListData.put("is_track", new TableInfo.Column("is_track", "INTEGER", true, 0, null, 1));
        _columnsWidgetListData.put("list_type", new TableInfo.Column("list_type", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWidgetListData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWidgetListData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWidgetListData = new TableInfo("widget_list_data", _columnsWidgetListData, _foreignKeysWidgetListData, _indicesWidgetListData);
        final TableInfo _existingWidgetListData = TableInfo.read(_db, "widget_list_data");
        if (! _infoWidgetListData.equals(_existingWidgetListData)) {
          return new RoomOpenHelper.ValidationResult(false, "widget_list_data(app.track.model.TrackEntry).\n"
                  + " Expected:\n" + _infoWidgetListData + "\n"
                  + " Found:\n" + _existingWidgetListData);
        }
        // Both tables match the expected schema exactly.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "677fce8678214ce6d756d3f861301404", "1a512cb0e04ef3826b02bd2ff6a71fe1");
    // The file name comes from the configuration, and a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps stay empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers are notified of writes to these two tables only.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "player_metadata","widget_list_data");
  }

  @Override
  public void clearAllTables() {
    // Room refuses to run this on the main thread unless the configuration allows main-thread
    // queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables end up empty or neither does.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `player_metadata`");
      _db.execSQL("DELETE FROM `widget_list_data`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This step sits in finally, so it runs even when a delete throws. The checkpoint moves
      // logged pages into the main file before VACUUM.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PlaybackEventListener playerMetadataDao() {
    // Once the DAO exists, later calls return it without taking the lock.
    if (playerMetadataDao != null) {
      return playerMetadataDao;
    } else {
      synchronized(this) {
        // A second check under the lock means two threads that both passed the first check still
        // create only one DAO.
        if(playerMetadataDao == null) {
          playerMetadataDao = new PlayerMetadataDaoImpl(this);
        }
        return playerMetadataDao;
      }
    }
  }

  @Override
  public SessionNotifier widgetListDataDao() {
    // Uses the same double-checked creation as playerMetadataDao, with its own field.
    if (widgetListDataDao != null) {
      return widgetListDataDao;
    } else {
      synchronized(this) {
        if(widgetListDataDao == null) {
          widgetListDataDao = new WidgetListDaoImpl(this);
        }
        return widgetListDataDao;
      }
    }
  }
}
