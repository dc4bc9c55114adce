/*
 * Exposes the contact DAO's observeAll LiveData as balance, which is null when no database
 * instance is returned; the private balanceText holds "0" from construction on.
 */
package za.co.zalvito.softscribe.ui.fragments.credit

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.database.entity.ContactEntity
import za.co.zalvito.roomdatamodule.database.AppDatabase

class CreditViewModel(application: Application) : AndroidViewModel(application) {

    private val database: AppDatabase? = AppDatabase.getInstance(getApplication<Application>())
    val balance: LiveData<List<ContactEntity>>? = database?.contactDao?.observeAll()
    private val balanceText = MutableLiveData<String>()

    init {
        balanceText.setValue("0")
    }
}
