/*
 * Stores and reads DocumentEntity rows in the ScansBoundsDatabaseModel table through Room. The
 * constructor builds one insert, one delete and one update statement adapter. The insert, delete
 * and update methods each run their adapter inside a transaction on the shared database, and the
 * transaction commits only if the adapter returns without throwing. findByName runs a
 * one-parameter query, maps the first matching row into a new entity and then returns the pooled
 * query. Writes and reads use the same columns, so a written row reads back field for field.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import app.database.entity.DocumentEntity;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Getters map onto columns by position: name to filename, bounds to bounds_blob, scanId to
 * image_id and textId to text_id.
 */
public final class ScansBoundsDao implements DocumentDao {
  private final RoomDatabase database;

  private final androidx.room.EntityInsertionAdapter<DocumentEntity> insertionAdapter;

  private final androidx.room.EntityDeletionOrUpdateAdapter<DocumentEntity> deletionAdapter;

  private final androidx.room.EntityDeletionOrUpdateAdapter<DocumentEntity> updateAdapter;

  public ScansBoundsDao(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new androidx.room.EntityInsertionAdapter<DocumentEntity>(database) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an entity whose id was never set is inserted
        // without an explicit id. With OR ABORT, a constraint clash such as a repeated id fails
        // this statement and throws.
        return "INSERT OR ABORT INTO `ScansBoundsDatabaseModel` (`id`,`filename`,`bounds_blob`,`image_id`,`text_id`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DocumentEntity value) {
        stmt.bindLong(1, value.getId());
        // Name and bounds may be null and are then bound as SQL NULL. The scan and text ids are
        // bound with no null check.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getBounds() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBounds());
        }
        stmt.bindLong(4, value.getScanId());
        stmt.bindLong(5, value.getTextId());
      }
    };
    this.deletionAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<DocumentEntity>(database) {
      @Override
      public String createQuery() {
        // The row is matched by id alone. A model whose id matches no row deletes nothing and
        // raises no error.
        return "DELETE FROM `ScansBoundsDatabaseModel` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DocumentEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<DocumentEntity>(database) {
      @Override
      public String createQuery() {
        // The id is bound twice with the same value, once as the new id and once as the WHERE key,
        // so an update never moves a row to a different id.
        return "UPDATE OR ABORT `ScansBoundsDatabaseModel` SET `id` = ?,`filename` = ?,`bounds_blob` = ?,`image_id` = ?,`text_id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DocumentEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getBounds() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBounds());
        }
        stmt.bindLong(4, value.getScanId());
        stmt.bindLong(5, value.getTextId());
        stmt.bindLong(6, value.getId());
      }
    };
  }

  @Override
  public void delete(DocumentEntity model) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      deletionAdapter.handle(model);
      // If handle throws, this line is skipped and endTransaction rolls the delete back.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void insert(DocumentEntity model) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // A failing INSERT skips setTransactionSuccessful, so nothing is committed.
      insertionAdapter.insert(model);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(DocumentEntity... models) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // All models are updated in one transaction, so a single failing row rolls back every one of
      // them. An empty array runs no statements.
      updateAdapter.handleMultiple(models);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public DocumentEntity findByName(String name) {
    final String _sql = "SELECT * FROM ScansBoundsDatabaseModel WHERE filename = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL. Because filename = NULL is never true in SQL, the lookup then
    // returns null.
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
      // The bounds_blob column is read back as a string into bounds, mirroring how it is
      // written.
      final int _cursorIndexOfBounds = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bounds_blob");
      final int _cursorIndexOfScanId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "image_id");
      final int _cursorIndexOfTextId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "text_id");
      final DocumentEntity _result;
      // Only the first matching row is used. If several rows share a filename, the rest are
      // ignored, and if none match the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new DocumentEntity();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        _result.setBounds(_cursor.getString(_cursorIndexOfBounds));
        _result.setScanId(_cursor.getInt(_cursorIndexOfScanId));
        _result.setTextId(_cursor.getInt(_cursorIndexOfTextId));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the query to Room's pool, so it must not be used after this point.
      _statement.release();
    }
  }


}
