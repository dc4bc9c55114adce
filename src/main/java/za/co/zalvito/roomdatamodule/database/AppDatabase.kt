/*
 * Declares the app's Room database with four DAOs and hands out one lazily built instance shared
 * by the whole process.
 */
package za.co.zalvito.roomdatamodule.database

import android.content.Context

import androidx.room.Room
import androidx.room.RoomDatabase

import app.database.dao.ContactDao
import app.database.dao.DocumentDao
import app.database.dao.ScanDao
import app.database.dao.TextDao

import com.crashlytics.android.Crashlytics

abstract class AppDatabase : RoomDatabase() {

    abstract val documentDao: DocumentDao

    abstract val imageDao: ScanDao

    abstract val textDao: TextDao

    abstract val contactDao: ContactDao

    companion object {

        private var INSTANCE: AppDatabase? = null

        /**
         * Synchronized so concurrent first calls build only one database. A null context or a
         * failed build leaves INSTANCE null and returns null, and the next call tries again.
         */
        @Synchronized
        fun getInstance(context: Context?): AppDatabase? {

            if (INSTANCE == null) {

                var database: AppDatabase? = null

                if (context != null) {
                    try {
                        val builder = Room.databaseBuilder(context, AppDatabase::class.java, "user-database")
                        // Room otherwise throws when a query runs on the main thread; this lifts
                        // that check for every DAO.
                        builder.allowMainThreadQueries()
                        database = builder.build()

                    } catch (e: Exception) {
                        e.printStackTrace()
                        Crashlytics.log("AppDatabase Instance creation failed!")
                        Crashlytics.logException(e)
                    }

                }

                INSTANCE = database
            }

            return INSTANCE
        }

    }
}
