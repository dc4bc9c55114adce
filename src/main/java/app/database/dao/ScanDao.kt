/*
 * Room access to the scan table: observeAll gives LiveData that re-queries on each table change,
 * and findByName returns one row by name, or null when none matches.
 */
package app.database.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import app.database.entity.ScanEntity

@Dao
interface ScanDao {

    @Query("select * from scan")
    fun observeAll(): LiveData<List<ScanEntity>>

    @Query("select * from scan where name = :name")
    fun findByName(name: String): ScanEntity?

    @Delete
    fun delete(scan: ScanEntity)

    @Update
    fun update(vararg entities: ScanEntity)

    @Insert
    fun insert(scan: ScanEntity)
}
