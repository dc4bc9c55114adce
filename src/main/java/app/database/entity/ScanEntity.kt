/*
 * Room row for the scan table, holding the image bytes as a BLOB; the adapter treats a scan as
 * processed only once documentId and textId both leave -1.
 */
package app.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "scan"
)
class ScanEntity {

    @PrimaryKey(autoGenerate = true)
    var id = 0

    @ColumnInfo(name = "name")
    lateinit var name: String

    @ColumnInfo(name = "image", typeAffinity = ColumnInfo.BLOB)
    lateinit var image: ByteArray

    @ColumnInfo(name = "documentId")
    var documentId: Int = -1

    @ColumnInfo(name = "textId")
    var textId: Int = -1
}
