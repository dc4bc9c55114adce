/*
 * Room data access for the UserDatabaseModel table, which holds ContactEntity rows. The
 * constructor builds three statement adapters once: one for INSERT, one for DELETE by id and one
 * for UPDATE by id. insert, delete and update each run their adapter inside a transaction of their
 * own. getAll reads the table once on the calling thread. observeAll gives Room's invalidation
 * tracker a query to re-run whenever the table changes. Both turn cursor rows into entities
 * through readAll.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import app.database.entity.ContactEntity;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Getters map onto the UserDatabaseModel columns as follows: email to email, fcmToken to
 * fcm_token, uid to uid, clientId to scan_credits_available, contactType to audio_credits_available,
 * lastUpdated to last_updated, uuid to uuid and folder to folder.
 */
public final class ContactDao_Impl implements ContactDao {
  private final RoomDatabase database;

  /**
   * Room compiles each adapter's statement once and reuses it for every entity passed to it.
   */
  private final androidx.room.EntityInsertionAdapter<ContactEntity> insertionAdapter;

  private final androidx.room.EntityDeletionOrUpdateAdapter<ContactEntity> deletionAdapter;

  private final androidx.room.EntityDeletionOrUpdateAdapter<ContactEntity> updateAdapter;

  public ContactDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new androidx.room.EntityInsertionAdapter<ContactEntity>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores an id of 0 as NULL, so a row not yet stored gets its key from
        // SQLite. A nonzero id is written as given, and ABORT fails the insert if that id is
        // taken.
        return "INSERT OR ABORT INTO `UserDatabaseModel` (`id`,`email`,`fcm_token`,`uid`,`scan_credits_available`,`audio_credits_available`,`last_updated`,`uuid`,`folder`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactEntity value) {
        bindColumns(stmt, value);
      }
    };
    this.deletionAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<ContactEntity>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `UserDatabaseModel` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactEntity value) {
        // Only the key is bound, so the entity's other fields play no part in finding the row to
        // delete.
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<ContactEntity>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `UserDatabaseModel` SET `id` = ?,`email` = ?,`fcm_token` = ?,`uid` = ?,`scan_credits_available` = ?,`audio_credits_available` = ?,`last_updated` = ?,`uuid` = ?,`folder` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContactEntity value) {
        bindColumns(stmt, value);
        // Slots 1 to 9 are the SET values from bindColumns and slot 10 is the WHERE id. The row is
        // found by the entity's own id, and an id that matches no row changes nothing.
        stmt.bindLong(10, value.getId());
      }
    };
  }

  /**
   * Binds the nine columns in the order that both the INSERT and the UPDATE list them, so slot n
   * names the same column in each statement.
   */
  private static void bindColumns(SupportSQLiteStatement stmt, ContactEntity value) {
    stmt.bindLong(1, value.getId());
    stmt.bindString(2, value.getEmail());
    stmt.bindString(3, value.getFcmToken());
    stmt.bindString(4, value.getUid());
    stmt.bindLong(5, value.getClientId());
    stmt.bindLong(6, value.getContactType());
    stmt.bindString(7, value.getLastUpdated());
    stmt.bindString(8, value.getUuid());
    stmt.bindString(9, value.getFolder());
  }

  @Override
  public void insert(ContactEntity model) {
    // Throws before any work starts if this blocking call is made inside a suspending Room
    // transaction.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(model);
      database.setTransactionSuccessful();
    } finally {
      // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls back,
      // so a failed ABORT leaves the table unchanged.
      database.endTransaction();
    }
  }

  @Override
  public void delete(ContactEntity model) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      deletionAdapter.handle(model);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(ContactEntity... models) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // All entities share one transaction: if one update throws, none of them is kept.
      updateAdapter.handleMultiple(models);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<ContactEntity> getAll() {
    final String _sql = "SELECT * FROM UserDatabaseModel";
    // Taken from Room's statement pool with no arguments; the finally block returns it only after
    // the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
    try {
      return readAll(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<ContactEntity>> observeAll() {
    final String _sql = "SELECT * FROM UserDatabaseModel";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Any committed write to UserDatabaseModel makes the LiveData run call again while it has
    // active observers. false means the query does not run inside a transaction.
    return database.getInvalidationTracker().createLiveData(new String[]{"UserDatabaseModel"}, false, new Callable<List<ContactEntity>>() {
      @Override
      protected void finalize() {
        // The single statement is reused by every call and goes back to the pool only when this
        // Callable is collected.
        _statement.release();
      }

      @Override
      public List<ContactEntity> call() throws Exception {
        // Each re-run opens and closes a cursor of its own, off the caller's thread.
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          return readAll(_cursor);
        } finally {
          _cursor.close();
        }
      }
    });
  }

  private static List<ContactEntity> readAll(Cursor _cursor) {
    // Columns are found by name, so the order of columns in SELECT * does not matter. A missing
    // column throws IllegalArgumentException before any row is read.
    final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfEmail = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "email");
    final int _cursorIndexOfFcmToken = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "fcm_token");
    final int _cursorIndexOfUid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
    final int _cursorIndexOfClientId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "scan_credits_available");
    final int _cursorIndexOfContactType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "audio_credits_available");
    final int _cursorIndexOfLastUpdated = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "last_updated");
    final int _cursorIndexOfUuid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
    final int _cursorIndexOfFolder = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "folder");
    // An empty table gives an empty list, never null.
    final List<ContactEntity> _result = new ArrayList<ContactEntity>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final ContactEntity _item = new ContactEntity();
      _item.setId(_cursor.getInt(_cursorIndexOfId));
      _item.setEmail(_cursor.getString(_cursorIndexOfEmail));
      _item.setFcmToken(_cursor.getString(_cursorIndexOfFcmToken));
      _item.setUid(_cursor.getString(_cursorIndexOfUid));
      _item.setClientId(_cursor.getInt(_cursorIndexOfClientId));
      _item.setContactType(_cursor.getInt(_cursorIndexOfContactType));
      _item.setLastUpdated(_cursor.getString(_cursorIndexOfLastUpdated));
      _item.setUuid(_cursor.getString(_cursorIndexOfUuid));
      _item.setFolder(_cursor.getString(_cursorIndexOfFolder));
      _result.add(_item);
    }
    return _result;
  }
}
