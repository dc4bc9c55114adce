/*
 * Room row for the document table, found by name. Property and column names differ: bounds is
 * stored in fileName, scanId in startOffset and textId in endOffset.
 */
package app.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "document"
)
class DocumentEntity {

    @PrimaryKey(autoGenerate = true)
    var id = 0

    @ColumnInfo(name = "fileName")
    lateinit var bounds: String

    @ColumnInfo(name = "name")
    lateinit var name: String

    /**
     * Both link ids start at -1 until assigned.
     */
    @ColumnInfo(name = "startOffset")
    var scanId: Int = -1

    @ColumnInfo(name = "endOffset")
    var textId: Int = -1
}
