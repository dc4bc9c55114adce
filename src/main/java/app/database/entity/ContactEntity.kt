package app.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "contact"
)
class ContactEntity {

    @PrimaryKey(autoGenerate = true)
    var id = 0

    /**
     * Every lateinit column must be assigned before the entity is read or saved, or access throws.
     */
    @ColumnInfo(name = "email")
    lateinit var email: String

    @ColumnInfo(name = "name")
    lateinit var fcmToken: String

    @ColumnInfo(name = "phone")
    lateinit var uid: String

    @ColumnInfo(name = "clientId")
    var clientId = 0

    /**
     * Stored with INTEGER affinity, so the column holds a plain number.
     */
    @ColumnInfo(name = "contactType", typeAffinity = ColumnInfo.INTEGER)
    var contactType = 0

    @ColumnInfo(name = "address")
    lateinit var lastUpdated: String

    @ColumnInfo(name = "website")
    lateinit var uuid: String

    @ColumnInfo(name = "notes")
    lateinit var folder: String
}
