/*
 * Shows scan rows as cards in a RecyclerView and wires each card's buttons to database,
 * registration and sharing actions. For each scan, onBindViewHolder decides whether it is
 * processed, meaning both documentId and textId are set. An unprocessed scan gets a Process now
 * button that hands it to RegistrationManager; a processed one gets view, email and delete
 * actions. Emailing runs on a background thread: emailDocument loads the scan, its text and the
 * contacts, saveBitmapToCache writes a size-capped JPEG into the cache directory, and the result
 * goes to a mail app through a chooser. showToast carries that thread's messages to the main
 * thread.
 */
package app.ui.scans

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import app.database.entity.ContactEntity
import app.database.entity.ScanEntity
import app.database.entity.TextEntity
import app.ocr.net.RegistrationManager
import app.sync.UserSync
import com.crashlytics.android.Crashlytics
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import za.co.zalvito.roomdatamodule.database.AppDatabase
import za.co.zalvito.softscribe.zalvito.R
import za.co.zalvito.softscribe.ui.activities.MainActivity
import za.co.zalvito.softscribe.ui.activities.ViewDocumentActivity
import za.co.zalvito.softscribe.ui.activities.ViewImageActivity
import za.co.zalvito.softscribe.ui.widgets.ScansMaterialCard

class ScansAdapter(parent: Context, data: List<ScanEntity>) : RecyclerView.Adapter<ScansAdapter.ScanViewHolder>() {

    /**
     * items is assigned only at construction, so getItemCount and binding always read the list
     * passed to the constructor.
     */
    private var items: List<ScanEntity> = data
    private val context = parent

    override fun onBindViewHolder(holder: ScanViewHolder, position: Int) {
        // Runs before the scan is read, with the holder's own adapter position, and is paired with
        // clearReceivers in onViewRecycled.
        holder.card.initialize(holder.adapterPosition)

        val scan = items[position]
        // An empty array makes decodeByteArray return null, so setImageBitmap clears the icon
        // instead of leaving the image of a recycled row.
        val imageData: ByteArray = if (scan.image != null) scan.image else ByteArray(0)
        val options = BitmapFactory.Options()
        // Decodes at one eighth of the width and height, which is 1/64 of the pixels: a 4000x3000
        // scan becomes a 500x375 thumbnail.
        options.inSampleSize = 8
        val icon = BitmapFactory.decodeByteArray(imageData, 0, imageData.size, options)
        holder.iconImage.setImageBitmap(icon)

        // Both links must be set: a scan with documentId 4 and textId -1 still counts as
        // unprocessed and shows the Process now button.
        val processed = scan.documentId != -1 && scan.textId != -1

        val viewImageButton = holder.viewImageButton
        val viewTextButton = holder.viewTextButton
        val emailButton = holder.emailButton
        val deleteButton = holder.deleteButton
        var land1: ConstraintLayout? = null
        var land2: ConstraintLayout? = null
        // Portrait uses one button row and landscape uses two; in any other orientation both stay
        // null, and the safe calls below skip the visibility changes.
        if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            land1 = holder.view.findViewById(R.id.action_buttons)
        } else if(context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape mode
            land1 = holder.view.findViewById(R.id.action_buttons_1)
            land2 = holder.view.findViewById(R.id.action_buttons_2)
        }

        val processButton = holder.processButton
        val processedLabel = holder.processedLabel
        // The background image opens a fixed web address through a VIEW intent, whichever state
        // the scan is in.
        holder.backgroundImage.setOnClickListener {
            val viewIntent = Intent("android.intent.action.VIEW", Uri.parse("https://vendor.example/product/"))
            ContextCompat.startActivity(context, viewIntent, Bundle.EMPTY)
        }
        // Both branches set the button rows, the process button and the label, because holders are
        // reused: a view last bound to a processed scan has to be reset here.
        if (!processed) {
            // Shared by every adapter through the companion object and overwritten on each
            // unprocessed bind, so it holds the last such card bound, not the one tapped.
            selectedPosition = holder.adapterPosition

            land1?.visibility = View.GONE
            land2?.visibility = View.GONE

            processedLabel.visibility = View.GONE
            processButton.visibility = View.VISIBLE
            processButton.text = context.getString(R.string.process_now)
            // Builds a RegistrationManager for the locally stored user at tap time. The !! throws
            // NullPointerException before anything is submitted if MainActivity.instance or its
            // consumptionHandler is null.
            processButton.setOnClickListener {
                val localUser = UserSync.getLocalUser(context)
                val registrationManager = RegistrationManager(localUser)

                registrationManager.consumptionHandler = MainActivity.instance?.consumptionHandler!!
                registrationManager.submitScan(context, scan, holder.adapterPosition)
            }
            // Only the scan row is deleted here; document and text rows with the same name are
            // left as they are.
            deleteButton.setOnClickListener { AppDatabase.getInstance(context)?.imageDao?.delete(scan) }
        } else {
            land1?.visibility = View.VISIBLE
            land2?.visibility = View.VISIBLE
            viewImageButton.setOnClickListener {
                // Both viewers get only the scan name as the filename extra;
                // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
                // Activity.
                val viewIntent = Intent(context, ViewImageActivity::class.java)
                viewIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                viewIntent.action = Intent.ACTION_MAIN
                viewIntent.putExtra("filename", scan.name)
                context.startActivity(viewIntent)
            }
            viewTextButton.setOnClickListener {
                val viewIntent = Intent(context, ViewDocumentActivity::class.java)
                viewIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                viewIntent.action = Intent.ACTION_MAIN
                viewIntent.putExtra("filename", scan.name)
                context.startActivity(viewIntent)
            }
            emailButton.setOnClickListener {

                // emailDocument reads the database and compresses a full-size bitmap, so it runs
                // off the main thread; its messages reach the screen through showToast.
                val thread = Thread(Runnable { emailDocument(scan.name) })
                thread.priority = Thread.MAX_PRIORITY
                thread.start()

            }
            // Clears both links and saves that first, then removes the document and text rows that
            // share the scan's name, and last the scan row itself.
            deleteButton.setOnClickListener {
                scan.documentId = -1
                scan.textId = -1
                AppDatabase.getInstance(context)?.imageDao?.update(scan)

                // These rows are found by name, not by the ids cleared above, so the lookups still
                // find them after the update.
                val document = AppDatabase.getInstance(context)?.documentDao?.findByName(scan.name)
                val text = AppDatabase.getInstance(context)?.textDao?.findByName(scan.name)

                // Null once a first tap has deleted them, before the list is refreshed.
                document?.let { AppDatabase.getInstance(context)?.documentDao?.delete(it) }
                text?.let { AppDatabase.getInstance(context)?.textDao?.delete(it) }
                AppDatabase.getInstance(context)?.imageDao?.delete(scan)
            }
            processButton.visibility = View.GONE
            processedLabel.visibility = View.VISIBLE
            processedLabel.text = context.getString(R.string.processed)
        }
    }

    /**
     * attachToRoot is false because the parent only supplies layout params; RecyclerView attaches
     * the view itself when it is shown.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScanViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.scans_card, parent, false)
        return ScanViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * A recycled card shows no scan until it is bound again, so it stops listening for progress.
     */
    override fun onViewRecycled(holder: ScanViewHolder) {
        holder.card.clearReceivers()
    }

    /**
     * Caches the child views once, when the holder is created; only the orientation-dependent
     * button rows are looked up again on each bind.
     */
    inner class ScanViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconImage: ImageView = view.findViewById(R.id.icon_image)
        val processButton: Button = view.findViewById(R.id.process_button)
        val viewImageButton: ImageButton = view.findViewById(R.id.view_image_button)
        val viewTextButton: ImageButton = view.findViewById(R.id.view_text_button)
        val emailButton: ImageButton = view.findViewById(R.id.email_button)
        val deleteButton: ImageButton = view.findViewById(R.id.delete_button)
        val processedLabel: TextView = view.findViewById(R.id.processed_label)
        val backgroundImage: ImageView = view.findViewById(R.id.background_image)
        val view: View = view

        /**
         * The inflated scans_card root must be a ScansMaterialCard, or this cast throws
         * ClassCastException when the holder is created.
         */
        val card: ScansMaterialCard = view as ScansMaterialCard
    }


    /**
     * Builds a send intent with the scan's text in the body and its image attached. If the scan
     * row or its image is missing, nothing is sent and no message is shown; a missing text row
     * still sends, with the body built from a null text.
     */
    private fun emailDocument(name: String) {
        val scanEntity: ScanEntity?
        val textEntity: TextEntity?
        var contacts: List<ContactEntity>? = null
        // A failure in any of the three reads ends the method after a toast and a Crashlytics
        // report, so no partial email is built.
        try {
            // The scan and the text are looked up by the same name, which is the only link between
            // them used here.
            scanEntity = AppDatabase.getInstance(context)?.imageDao?.findByName(name)
            textEntity = AppDatabase.getInstance(context)?.textDao?.findByName(name)
            contacts = AppDatabase.getInstance(context)?.contactDao?.all
        } catch (exception: Exception) {
            showToast("Database error")
            exception.printStackTrace()
            Crashlytics.log("Database error!")
            Crashlytics.logException(exception)
            return
        }
        // Only the first contact's email is used; with no contacts, to is null and EXTRA_EMAIL is
        // put as null.
        val to = contacts?.firstOrNull()?.email?.let { arrayOf(it) }
        val email = Intent(Intent.ACTION_SEND)
        email.putExtra(Intent.EXTRA_EMAIL, to)
        email.putExtra(Intent.EXTRA_SUBJECT, "Document Scan")
        email.putExtra(Intent.EXTRA_TEXT,
            "Dear Client\n" +
                "\n" +
                "Please find below document content for image " + (scanEntity?.name) +
                "\n" +
                "\n" +
                "Kind Regards\n" +
                "ScanApp by Vendor" +
                "\n" +
                "\n" +
                "Original Text: \n" + textEntity?.text
        )
        if (scanEntity != null) {
            val imageBytes = scanEntity.image
            if (imageBytes != null) {
                // The attachment uses the full-resolution bitmap, unlike the one-eighth thumbnail
                // in onBindViewHolder.
                val bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                val filename: String? = scanEntity.name
                var imagePath: File? = null
                if (filename != null) {
                    imagePath = saveBitmapToCache(filename, bmp)
                }
                // saveBitmapToCache can return a path whose file was deleted after an error, so
                // existence and readability are checked before attaching.
                if (imagePath != null && imagePath.exists() && imagePath.canRead()) {
                    var path: Uri? = null

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        path = FileProvider.getUriForFile(context, context.applicationContext.packageName.toString() + ".my.package.name.provider", imagePath)
                    } else
                        path = Uri.fromFile(imagePath)

                    email.putExtra(Intent.EXTRA_STREAM, path)
                    // message/rfc822 limits the chooser to apps that handle email, and the
                    // read-URI grant lets the chosen app open the content URI.
                    email.type = "message/rfc822"
                    email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    context.startActivity(Intent.createChooser(email, "Choose an Email client:"))
                } else {
                    showToast("Attachment Error")
                }
            }
        }
    }

    /**
     * An existing file of the same name is returned without rewriting. Null comes only when the
     * file cannot be created; after an exception the unfinished file is deleted and the path is
     * still returned, so callers check exists and canRead.
     */
    private fun saveBitmapToCache(filename: String, bmp: Bitmap): File? {
        var bos: ByteArray
        // The file is named after the scan, so every email of the same scan reuses one cache file.
        val imagePath = File(context.cacheDir, filename)
        try {
            if (imagePath.exists()) {
                return imagePath
            }
            if (imagePath.createNewFile()) {
                // Starts at quality 90 and lowers it by 1 until the JPEG is under 2,000,000 bytes,
                // recompressing the full bitmap each time. If quality 0 is still too big, the next
                // compress gets -1 and throws, and the catch deletes the file created above.
                var compression = 90
                // A fresh stream on each pass means bos holds only the latest attempt, not every
                // attempt appended together.
                var bytes = ByteArrayOutputStream()
                bmp.compress(Bitmap.CompressFormat.JPEG, compression, bytes)
                bos = bytes.toByteArray()
                // Because the test is >=, a JPEG of exactly 2,000,000 bytes still triggers another
                // pass; for example, 2,100,000 bytes at 90 leads to a retry at 89.
                while (bos.size >= 2000000 /* byte max size */) {
                    --compression
                    bytes = ByteArrayOutputStream()
                    bmp.compress(Bitmap.CompressFormat.JPEG, compression, bytes)
                    bos = bytes.toByteArray()
                }
                // The file is written only after a size under the cap is found, so it holds one
                // complete JPEG.
                val fileOutputStream = FileOutputStream(imagePath)
                fileOutputStream.write(bos)
                fileOutputStream.flush()
                fileOutputStream.close()
            } else {
                showToast("Could not make image file.")
                return null
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            // Else the empty or partial file would be reused by every later call.
            imagePath.delete()
            showToast("Could not make image file.")
            Crashlytics.log("Could not make image file!")
            Crashlytics.logException(exception)
        }

        return imagePath
    }

    /**
     * emailDocument and saveBitmapToCache run on a plain thread without a Looper, where a Toast
     * can't be made, so it is shown from the main thread.
     */
    private fun showToast(text: String) {
        Handler(Looper.getMainLooper()).post { Toast.makeText(context, text, Toast.LENGTH_SHORT).show() }
    }

    companion object {
        /**
         * Starts at -1, meaning no unprocessed card has been bound yet; onBindViewHolder sets it.
         */
        var selectedPosition = -1
    }
}
