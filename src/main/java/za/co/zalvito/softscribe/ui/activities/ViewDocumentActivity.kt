/*
 * Shows the stored text of the document named by the "filename" extra. The database lookup runs on
 * its own thread, and the result is written to the text view on the UI thread.
 */
package za.co.zalvito.softscribe.ui.activities

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import za.co.zalvito.roomdatamodule.database.AppDatabase
import za.co.zalvito.softscribe.zalvito.R

/**
 * The `ViewDocumentActivity` class is responsible for displaying the
 * selected document's text field.
 */
class ViewDocumentActivity : AppCompatActivity() {
    private var fileName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_document)
        fileName = intent.getStringExtra("filename")
        // A null or empty name closes the activity before any database access.
        if(fileName == null || fileName!!.isEmpty()) {
            finish()
            return
        }
        // The query runs off the main thread because Room rejects main-thread queries by default.
        val runnable = Runnable {
            val db = AppDatabase.getInstance(this@ViewDocumentActivity)
            val file = db?.textDao?.findByName(fileName!!)
            runOnUiThread {
                val editText = findViewById<TextView>(R.id.editText2)
                // If no row matches the name, file is null and the text view is cleared.
                editText.text = file?.text
            }
        }
        val thread = Thread(runnable)
        thread.priority = Thread.MAX_PRIORITY
        thread.start()
    }
}
