/*
 * Room access to the contact table: all reads every row in one call, and observeAll returns
 * LiveData that re-emits the whole list whenever the table changes.
 */
package app.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import app.database.entity.ContactEntity

@Dao
interface ContactDao {

    @get:Query("select * from contact")
    val all: List<ContactEntity>

    @Delete()
    fun delete(entity: ContactEntity)

    @Update
    fun update(vararg entities: ContactEntity)

    @Query("select * from contact")
    fun observeAll(): LiveData<List<ContactEntity>>

    @Insert
    fun insert(entity: ContactEntity)
}
