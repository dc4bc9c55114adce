/*
 * Room row for the text table, holding a scan's text and found through the name it shares with
 * that scan; its link ids default to -1.
 */
package app.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "text"
)
class TextEntity {

    @PrimaryKey(autoGenerate = true)
    var id = 0

    @ColumnInfo(name = "name")
    lateinit var name: String

    @ColumnInfo(name = "text")
    lateinit var text: String

    @ColumnInfo(name = "scanId")
    var scanId: Int = -1

    @ColumnInfo(name = "documentId")
    var documentId: Int = -1
}
