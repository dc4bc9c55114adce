/*
 * Room access to the text table, where a row is found by the name it shares with its scan, or null
 * if absent.
 */
package app.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import app.database.entity.TextEntity

@Dao
interface TextDao {

    @Query("select * from text where name = :name")
    fun findByName(name: String): TextEntity?

    @Delete
    fun delete(text: TextEntity)

    @Update
    fun update(vararg entities: TextEntity)

    @Insert
    fun insert(text: TextEntity)
}
