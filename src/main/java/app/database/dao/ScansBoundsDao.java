package app.database.dao;

import android.database.Cursor;

import androidx.room.j;
import androidx.room.m;

import app.database.entity.DocumentEntity;

import b.p.a.f_2;

/**
 * Getters map onto columns by position: name to filename, fileName to bounds_blob, startOffset to
 * image_id and endOffset to text_id.
 */
public final class ScansBoundsDao implements DocumentDao {
  private final j database;

  private final androidx.room.c_2<DocumentEntity> insertionAdapter;

  private final androidx.room.b_2<DocumentEntity> deletionAdapter;

  private final androidx.room.b_2<DocumentEntity> updateAdapter;

  public ScansBoundsDao(j database) {
    this.database = database;
    this.insertionAdapter = new androidx.room.c_2<DocumentEntity>(database) {
      @Override
      public String c() {
        // An id of 0 binds as NULL, so SQLite assigns a new rowid. Any other id is inserted as
        // given, and OR ABORT fails on a duplicate.
        return "INSERT OR ABORT INTO `ScansBoundsDatabaseModel` (`id`,`filename`,`bounds_blob`,`image_id`,`text_id`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void a(f_2 stmt, DocumentEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFileName());
        }
        stmt.bindLong(4, value.getStartOffset());
        stmt.bindLong(5, value.getEndOffset());
      }
    };
    this.deletionAdapter = new androidx.room.b_2<DocumentEntity>(database) {
      @Override
      public String c() {
        return "DELETE FROM `ScansBoundsDatabaseModel` WHERE `id` = ?";
      }

      @Override
      public void a(f_2 stmt, DocumentEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapter = new androidx.room.b_2<DocumentEntity>(database) {
      @Override
      public String c() {
        // The id is both set and matched from the same getter, so a row keeps its id.
        return "UPDATE OR ABORT `ScansBoundsDatabaseModel` SET `id` = ?,`filename` = ?,`bounds_blob` = ?,`image_id` = ?,`text_id` = ? WHERE `id` = ?";
      }

      @Override
      public void a(f_2 stmt, DocumentEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFileName());
        }
        stmt.bindLong(4, value.getStartOffset());
        stmt.bindLong(5, value.getEndOffset());
        stmt.bindLong(6, value.getId());
      }
    };
  }

  @Override
  public void delete(DocumentEntity model) {
    database.b();
    database.c();
    try {
      deletionAdapter.a(model);
      database.m();
    } finally {
      database.e();
    }
  }

  @Override
  public void insert(DocumentEntity model) {
    database.b();
    database.c();
    try {
      insertionAdapter.a(model);
      database.m();
    } finally {
      database.e();
    }
  }

  @Override
  public void deleteAll(DocumentEntity... models) {
    database.b();
    database.c();
    try {
      updateAdapter.a(models);
      database.m();
    } finally {
      database.e();
    }
  }

  /**
   * Returns the first row whose filename matches, or null when none does. A null name binds as
   * NULL, and "filename = NULL" never matches in SQL.
   */
  @Override
  public DocumentEntity findByName(String name) {
    final String _sql = "SELECT * FROM ScansBoundsDatabaseModel WHERE filename = ?";
    final m _statement = m.b(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    database.b();
    final Cursor _cursor = androidx.room.t.c_2.a(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = androidx.room.t.b_2.a(_cursor, "id");
      final int _cursorIndexOfName = androidx.room.t.b_2.a(_cursor, "filename");
      // The bounds_blob column is read back as a string into fileName, mirroring how it is
      // written.
      final int _cursorIndexOfFileName = androidx.room.t.b_2.a(_cursor, "bounds_blob");
      final int _cursorIndexOfStartOffset = androidx.room.t.b_2.a(_cursor, "image_id");
      final int _cursorIndexOfEndOffset = androidx.room.t.b_2.a(_cursor, "text_id");
      final DocumentEntity _result;
      if(_cursor.moveToFirst()) {
        _result = new DocumentEntity();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        _result.setFileName(_cursor.getString(_cursorIndexOfFileName));
        _result.setStartOffset(_cursor.getInt(_cursorIndexOfStartOffset));
        _result.setEndOffset(_cursor.getInt(_cursorIndexOfEndOffset));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.d();
    }
  }


}
