/*
 * Room access to the document table; findByName returns null when no row has the name, and update
 * matches rows by their primary key id.
 */
package app.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import app.database.entity.DocumentEntity

@Dao
interface DocumentDao {

    @Query("select * from document where name = :name")
    fun findByName(name: String?): DocumentEntity?

    @Delete
    fun delete(document: DocumentEntity)

    @Update
    fun update(vararg entities: DocumentEntity)

    @Insert
    fun insert(document: DocumentEntity)
}
