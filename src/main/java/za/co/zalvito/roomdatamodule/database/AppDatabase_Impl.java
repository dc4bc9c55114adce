/*
 * Room database implementation that builds each DAO lazily on first request and shares that one
 * instance among all callers. It registers the four tables the invalidation tracker watches. It
 * also supplies an open helper whose delegate creates, drops and validates the schema. Room passes
 * the database configuration to createOpenHelper, and the resulting helper calls back into the
 * delegate when the file is created, opened or migrated. clearAllTables empties all four tables
 * inside one transaction.
 */
package za.co.zalvito.roomdatamodule.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.database.dao.ContactDao;
import app.database.dao.ContactDao_Impl;
import app.database.dao.DocumentDao;
import app.database.dao.ScanDao;
import app.database.dao.ScansBoundsDao;
import app.database.dao.ScansImagesDao;
import app.database.dao.ScansTextDao;
import app.database.dao.TextDao;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * The DAO fields are volatile so that a thread reading one outside the lock sees a fully built
   * object once another thread has assigned it.
   */
  private volatile ScanDao imageDao;

  private volatile DocumentDao documentDao;

  private volatile TextDao textDao;

  private volatile ContactDao contactDao;

  /**
   * Uses double-checked locking. The first read skips the lock once the DAO exists. The second
   * read, inside the lock, stops two threads that both saw null from each creating one. The object
   * returned is a ScansBoundsDao.
   */
  @Override
  public DocumentDao getDocumentDao() {
    if (documentDao != null) {
      return documentDao;
    } else {
      synchronized(this) {
        if(documentDao == null) {
          documentDao = new ScansBoundsDao(this);
        }
        return documentDao;
      }
    }
  }

  /**
   * Same double-checked pattern; the instance built on first call is a ScansImagesDao.
   */
  @Override
  public ScanDao getImageDao() {
    if (imageDao != null) {
      return imageDao;
    } else {
      synchronized(this) {
        if(imageDao == null) {
          imageDao = new ScansImagesDao(this);
        }
        return imageDao;
      }
    }
  }

  /**
   * Same pattern, creating a ScansTextDao the first time it is asked for.
   */
  @Override
  public TextDao getTextDao() {
    if (textDao != null) {
      return textDao;
    } else {
      synchronized(this) {
        if(textDao == null) {
          textDao = new ScansTextDao(this);
        }
        return textDao;
      }
    }
  }

  /**
   * Same pattern, creating a ContactDao_Impl once and returning it on every later call.
   */
  @Override
  public ContactDao getContactDao() {
    if (contactDao != null) {
      return contactDao;
    } else {
      synchronized(this) {
        if(contactDao == null) {
          contactDao = new ContactDao_Impl(this);
        }
        return contactDao;
      }
    }
  }

  /**
   * Both maps are empty, so no shadow-table or view mapping applies. Writes to any of the four
   * named tables notify the tracker's observers.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "UserDatabaseModel","ScansImagesDatabaseModel","ScansBoundsDatabaseModel","ScansTextDatabaseModel");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Delegate(1) declares schema version 1. The two hash strings passed after the delegate are
    // checked against the hash stored in room_master_table when the file is opened, and a mismatch
    // stops the open.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UserDatabaseModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `email` TEXT, `fcm_token` TEXT, `uid` TEXT, `scan_credits_available` INTEGER NOT NULL, `audio_credits_available` INTEGER NOT NULL, `last_updated` TEXT, `uuid` TEXT, `folder` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ScansImagesDatabaseModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `filename` TEXT, `image` BLOB, `bounds_id` INTEGER NOT NULL, `text_id` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ScansBoundsDatabaseModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `filename` TEXT, `bounds_blob` TEXT, `image_id` INTEGER NOT NULL, `text_id` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ScansTextDatabaseModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `filename` TEXT, `text_blob` TEXT, `image_id` INTEGER NOT NULL, `bounds_id` INTEGER NOT NULL)");
        // Stores the schema hash, the same string as the first hash argument below, so a later
        // open can confirm the file matches this schema. INSERT OR REPLACE keeps it a single row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '25e69a4c9ca5f5d10fa05bdf93710d0a')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `UserDatabaseModel`");
        _db.execSQL("DROP TABLE IF EXISTS `ScansImagesDatabaseModel`");
        _db.execSQL("DROP TABLE IF EXISTS `ScansBoundsDatabaseModel`");
        _db.execSQL("DROP TABLE IF EXISTS `ScansTextDatabaseModel`");
        // The null check covers a database that was built without any callbacks.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored and the tracker is set up before user callbacks run, so an onOpen
        // callback can already query and observe the tables.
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
        // Removes FTS sync triggers before migrating. A schema made by createAllTables has none,
        // so nothing is dropped.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsUserDatabaseModel = new HashMap<String, TableInfo.Column>(9);
        // Column arguments are name, type, notNull, primary-key position and default. For example,
        // id is INTEGER, not null, at key position 1, while email is nullable TEXT with position 0
        // and no default.
        _columnsUserDatabaseModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserDatabaseModel.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserDatabaseModel.put("fcm_token", new TableInfo.Column("fcm_token", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserDatabaseModel.put("uid", new TableInfo.Column("uid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserDatabaseModel.put("scan_credits_available", new TableInfo.Column("scan_credits_available", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserDatabaseModel.put("audio_credits_available", new TableInfo.Column("audio_credits_available", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserDatabaseModel.put("last_updated", new TableInfo.Column("last_updated", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserDatabaseModel.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserDatabaseModel.put("folder", new TableInfo.Column("folder", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are expected, matching the CREATE statement. A table that
        // gained either would make equals fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserDatabaseModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserDatabaseModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserDatabaseModel = new TableInfo("UserDatabaseModel", _columnsUserDatabaseModel, _foreignKeysUserDatabaseModel, _indicesUserDatabaseModel);
        final TableInfo _existingUserDatabaseModel = TableInfo.read(_db, "UserDatabaseModel");
        // Checking stops at the first table that differs, so a later mismatched table is reported
        // only once this one passes.
        if (! _infoUserDatabaseModel.equals(_existingUserDatabaseModel)) {
          return new RoomOpenHelper.ValidationResult(false, "UserDatabaseModel(za.co.zalvito.roomdatamodule.models.UserDatabaseModel).\n"
                  + " Expected:\n" + _infoUserDatabaseModel + "\n"
                  + " Found:\n" + _existingUserDatabaseModel);
        }
        // Same check for the image table: five columns, with image stored as BLOB and both id
        // links NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsScansImagesDatabaseModel = new HashMap<String, TableInfo.Column>(5);
        _columnsScansImagesDatabaseModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScansImagesDatabaseModel.put("filename", new TableInfo.Column("filename", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScansImagesDatabaseModel.put("image", new TableInfo.Column("image", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScansImagesDatabaseModel.put("bounds_id", new TableInfo.Column("bounds_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScansImagesDatabaseModel.put("text_id", new TableInfo.Column("text_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScansImagesDatabaseModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScansImagesDatabaseModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoScansImagesDatabaseModel = new TableInfo("ScansImagesDatabaseModel", _columnsScansImagesDatabaseModel, _foreignKeysScansImagesDatabaseModel, _indicesScansImagesDatabaseModel);
        final TableInfo _existingScansImagesDatabaseModel = TableInfo.read(_db, "ScansImagesDatabaseModel");
        if (! _infoScansImagesDatabaseModel.equals(_existingScansImagesDatabaseModel)) {
          return new RoomOpenHelper.ValidationResult(false, "ScansImagesDatabaseModel(za.co.zalvito.roomdatamodule.models.ScansImagesDatabaseModel).\n"
                  + " Expected:\n" + _infoScansImagesDatabaseModel + "\n"
                  + " Found:\n" + _existingScansImagesDatabaseModel);
        }
        // Same check for the bounds table, whose bounds_blob column is TEXT despite its name.
        final HashMap<String, TableInfo.Column> _columnsScansBoundsDatabaseModel = new HashMap<String, TableInfo.Column>(5);
        _columnsScansBoundsDatabaseModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScansBoundsDatabaseModel.put("filename", new TableInfo.Column("filename", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScansBoundsDatabaseModel.put("bounds_blob", new TableInfo.Column("bounds_blob", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScansBoundsDatabaseModel.put("image_id", new TableInfo.Column("image_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScansBoundsDatabaseModel.put("text_id", new TableInfo.Column("text_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScansBoundsDatabaseModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScansBoundsDatabaseModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoScansBoundsDatabaseModel = new TableInfo("ScansBoundsDatabaseModel", _columnsScansBoundsDatabaseModel, _foreignKeysScansBoundsDatabaseModel, _indicesScansBoundsDatabaseModel);
        final TableInfo _existingScansBoundsDatabaseModel = TableInfo.read(_db, "ScansBoundsDatabaseModel");
        if (! _infoScansBoundsDatabaseModel.equals(_existingScansBoundsDatabaseModel)) {
          return new RoomOpenHelper.ValidationResult(false, "ScansBoundsDatabaseModel(za.co.zalvito.roomdatamodule.models.ScansBoundsDatabaseModel).\n"
                  + " Expected:\n" + _infoScansBoundsDatabaseModel + "\n"
                  + " Found:\n" + _existingScansBoundsDatabaseModel);
        }
        // Same check for the text table, with image_id and bounds_id both required.
        final HashMap<String, TableInfo.Column> _columnsScansTextDatabaseModel = new HashMap<String, TableInfo.Column>(5);
        _columnsScansTextDatabaseModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScansTextDatabaseModel.put("filename", new TableInfo.Column("filename", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScansTextDatabaseModel.put("text_blob", new TableInfo.Column("text_blob", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScansTextDatabaseModel.put("image_id", new TableInfo.Column("image_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScansTextDatabaseModel.put("bounds_id", new TableInfo.Column("bounds_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScansTextDatabaseModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScansTextDatabaseModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoScansTextDatabaseModel = new TableInfo("ScansTextDatabaseModel", _columnsScansTextDatabaseModel, _foreignKeysScansTextDatabaseModel, _indicesScansTextDatabaseModel);
        final TableInfo _existingScansTextDatabaseModel = TableInfo.read(_db, "ScansTextDatabaseModel");
        if (! _infoScansTextDatabaseModel.equals(_existingScansTextDatabaseModel)) {
          return new RoomOpenHelper.ValidationResult(false, "ScansTextDatabaseModel(za.co.zalvito.roomdatamodule.models.ScansTextDatabaseModel).\n"
                  + " Expected:\n" + _infoScansTextDatabaseModel + "\n"
                  + " Found:\n" + _existingScansTextDatabaseModel);
        }
        // Reached only when all four tables matched their expected descriptions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "25e69a4c9ca5f5d10fa05bdf93710d0a", "a699297970f2152a1407f2da7ca7f81a");
    // Builds the SQLite helper from the configuration's context and file name, with the
    // RoomOpenHelper as its callback. Opening the file therefore routes create, upgrade and open
    // events into the delegate above.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The factory comes from the configuration, so the underlying SQLite implementation is chosen
    // outside this class.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the deletes run synchronously.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four DELETEs run in one transaction, so they commit together. If one throws,
      // setTransactionSuccessful is skipped and endTransaction in the finally block rolls every
      // delete back. DELETE leaves AUTOINCREMENT counters in place, so new ids continue past the
      // previous highest values.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `UserDatabaseModel`");
      _db.execSQL("DELETE FROM `ScansImagesDatabaseModel`");
      _db.execSQL("DELETE FROM `ScansBoundsDatabaseModel`");
      _db.execSQL("DELETE FROM `ScansTextDatabaseModel`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }
}
