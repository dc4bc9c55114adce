/*
 * Exposes every stored ScanEntity as LiveData from the app database; if AppDatabase.getInstance
 * gives null, scannedImages is null too.
 */
package za.co.zalvito.softscribe.ui.fragments.ocr

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import za.co.zalvito.roomdatamodule.database.AppDatabase
import app.database.entity.ScanEntity

class OcrViewModel(application: Application) : AndroidViewModel(application) {

    private val database: AppDatabase? = AppDatabase.getInstance(getApplication())
    val scannedImages: LiveData<List<ScanEntity>>? = database?.imageDao?.observeAll()
}
