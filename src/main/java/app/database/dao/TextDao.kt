package app.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.database.entity.TextEntity

@Dao
interface TextDao {

    @Query("select * from text where name = :name")
    fun findByName(name: String): TextEntity?

    @Delete
    fun delete(text: TextEntity)

    @Delete
    fun deleteAll(vararg entities: TextEntity)

    /**
     * A text whose id is already stored replaces that row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(text: TextEntity)
}
