/*
 * Persists TextEntity rows in the ScansTextDatabaseModel table; each row holds a filename, a text
 * value and ids linking it to an image row and a bounds row. The constructor prepares insert,
 * delete and update adapters once. Each write method runs its adapter in its own transaction,
 * which commits only if no exception escapes. findByName maps the first row with a matching
 * filename back into a new entity.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import app.database.entity.TextEntity;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class ScansTextDao implements TextDao {
  private final RoomDatabase database;

  private final androidx.room.EntityInsertionAdapter<TextEntity> insertionAdapter;

  private final androidx.room.EntityDeletionOrUpdateAdapter<TextEntity> deletionAdapter;

  private final androidx.room.EntityDeletionOrUpdateAdapter<TextEntity> updateAdapter;

  public ScansTextDao(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new androidx.room.EntityInsertionAdapter<TextEntity>(database) {
      @Override
      public String createQuery() {
        // nullif turns an unset id of 0 into NULL, so the row is inserted without an explicit id.
        // OR ABORT makes a constraint clash throw.
        return "INSERT OR ABORT INTO `ScansTextDatabaseModel` (`id`,`filename`,`text_blob`,`image_id`,`bounds_id`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TextEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        // The text is bound as a string into text_blob, and null text becomes SQL NULL.
        if (value.getText() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getText());
        }
        // scanId goes to image_id and documentId to bounds_id, matching the columns findByName
        // reads.
        stmt.bindLong(4, value.getScanId());
        stmt.bindLong(5, value.getDocumentId());
      }
    };
    this.deletionAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<TextEntity>(database) {
      @Override
      public String createQuery() {
        // Only the id selects the row; when no row matches, nothing is deleted and no error is
        // raised.
        return "DELETE FROM `ScansTextDatabaseModel` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TextEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<TextEntity>(database) {
      @Override
      public String createQuery() {
        // The same id is bound for SET and for WHERE, so updates cannot change a row's id.
        return "UPDATE OR ABORT `ScansTextDatabaseModel` SET `id` = ?,`filename` = ?,`text_blob` = ?,`image_id` = ?,`bounds_id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TextEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getText() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getText());
        }
        stmt.bindLong(4, value.getScanId());
        stmt.bindLong(5, value.getDocumentId());
        stmt.bindLong(6, value.getId());
      }
    };
  }

  @Override
  public void delete(TextEntity model) {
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
  public void insert(TextEntity model) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // A thrown INSERT skips setTransactionSuccessful, and endTransaction then rolls it back.
      insertionAdapter.insert(model);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(TextEntity... models) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // All models go through one transaction, so a single failure rolls every update back.
      updateAdapter.handleMultiple(models);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public TextEntity findByName(String name) {
    final String _sql = "SELECT * FROM ScansTextDatabaseModel WHERE filename = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, and filename = NULL never matches, so the result is then null.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
      final int _cursorIndexOfText = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "text_blob");
      final int _cursorIndexOfScanId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "image_id");
      final int _cursorIndexOfDocumentId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bounds_id");
      final TextEntity _result;
      // Only the first match is used, and an empty result gives null.
      if(_cursor.moveToFirst()) {
        _result = new TextEntity();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        _result.setText(_cursor.getString(_cursorIndexOfText));
        _result.setScanId(_cursor.getInt(_cursorIndexOfScanId));
        _result.setDocumentId(_cursor.getInt(_cursorIndexOfDocumentId));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the pooled query after the cursor is closed.
      _statement.release();
    }
  }


}
