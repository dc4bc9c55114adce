/*
 * Persists ScanEntity rows in the ScansImagesDatabaseModel table; each row holds a filename, raw
 * image bytes and ids linking it to a bounds row and a text row. Adapters built in the constructor
 * give insert, delete and update one prepared statement each, and each runs inside a transaction
 * that commits only when the adapter finishes without throwing. observeAll returns LiveData that
 * Room re-queries whenever the table changes, while findByName does a one-off blocking lookup. The
 * entity's documentId is stored in, and read back from, the bounds_id column.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import app.database.entity.ScanEntity;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class ScansImagesDao implements ScanDao {
  private final RoomDatabase database;

  private final androidx.room.EntityInsertionAdapter<ScanEntity> insertionAdapter;

  private final androidx.room.EntityDeletionOrUpdateAdapter<ScanEntity> deletionAdapter;

  private final androidx.room.EntityDeletionOrUpdateAdapter<ScanEntity> updateAdapter;

  public ScansImagesDao(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new androidx.room.EntityInsertionAdapter<ScanEntity>(database) {
      @Override
      public String createQuery() {
        // nullif turns an unset id of 0 into NULL, so the row is inserted without an explicit id.
        // OR ABORT makes a constraint clash throw.
        return "INSERT OR ABORT INTO `ScansImagesDatabaseModel` (`id`,`filename`,`image`,`bounds_id`,`text_id`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScanEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        // The image bytes are stored as a blob, and a null array becomes SQL NULL.
        if (value.getImage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindBlob(3, value.getImage());
        }
        // documentId is written into bounds_id, the same column that observeAll and findByName
        // read it from.
        stmt.bindLong(4, value.getDocumentId());
        stmt.bindLong(5, value.getTextId());
      }
    };
    this.deletionAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<ScanEntity>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ScansImagesDatabaseModel` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScanEntity value) {
        // Deletion matches on id only; the other fields of the model are ignored.
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapter = new androidx.room.EntityDeletionOrUpdateAdapter<ScanEntity>(database) {
      @Override
      public String createQuery() {
        // The same id fills both the SET and the WHERE clauses, so an update keeps the row's id.
        return "UPDATE OR ABORT `ScansImagesDatabaseModel` SET `id` = ?,`filename` = ?,`image` = ?,`bounds_id` = ?,`text_id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScanEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getImage() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindBlob(3, value.getImage());
        }
        stmt.bindLong(4, value.getDocumentId());
        stmt.bindLong(5, value.getTextId());
        stmt.bindLong(6, value.getId());
      }
    };
  }

  @Override
  public void insert(ScanEntity model) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // If the INSERT throws, setTransactionSuccessful is skipped and endTransaction rolls the
      // insert back.
      insertionAdapter.insert(model);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(ScanEntity model) {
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
  public void update(ScanEntity... models) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Every model shares one transaction, so one failure undoes all of them. An empty array
      // commits without changing anything.
      updateAdapter.handleMultiple(models);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public LiveData<List<ScanEntity>> observeAll() {
    final String _sql = "SELECT * FROM ScansImagesDatabaseModel";
    // This statement takes no arguments and is kept for the LiveData's whole life, because Room
    // re-runs it on each invalidation.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room watches the named table. While the LiveData is observed, any write to that table reruns
    // call on a background executor. The false flag runs the query outside a transaction.
    return database.getInvalidationTracker().createLiveData(new String[]{"ScansImagesDatabaseModel"}, false, new Callable<List<ScanEntity>>() {
      @Override
      protected void finalize() {
        // The shared statement is released only when this callable is finalized, because every
        // recompute reuses it.
        _statement.release();
      }

      @Override
      public List<ScanEntity> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "filename");
          final int _cursorIndexOfImage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfDocumentId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bounds_id");
          final int _cursorIndexOfTextId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "text_id");
          // The list is presized from the row count. An empty table yields an empty list, never
          // null.
          final List<ScanEntity> _result = new ArrayList<ScanEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ScanEntity _item;
            _item = new ScanEntity();
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _item.setName(_cursor.getString(_cursorIndexOfName));
            // getBlob returns the stored bytes, or null where the column is NULL.
            _item.setImage(_cursor.getBlob(_cursorIndexOfImage));
            _item.setDocumentId(_cursor.getInt(_cursorIndexOfDocumentId));
            _item.setTextId(_cursor.getInt(_cursorIndexOfTextId));
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement has to survive for the next recompute.
          _cursor.close();
        }
      }
    });
  }

  @Override
  public ScanEntity findByName(String name) {
    final String _sql = "SELECT * FROM ScansImagesDatabaseModel WHERE filename = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, which no row can equal in SQL, so the method then returns null.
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
      final int _cursorIndexOfImage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfDocumentId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bounds_id");
      final int _cursorIndexOfTextId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "text_id");
      final ScanEntity _result;
      // Only the first row with this filename is returned; with no match the result is null.
      if(_cursor.moveToFirst()) {
        _result = new ScanEntity();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        _result.setImage(_cursor.getBlob(_cursorIndexOfImage));
        _result.setDocumentId(_cursor.getInt(_cursorIndexOfDocumentId));
        _result.setTextId(_cursor.getInt(_cursorIndexOfTextId));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the query to Room's pool once the cursor is closed.
      _statement.release();
    }
  }
}
