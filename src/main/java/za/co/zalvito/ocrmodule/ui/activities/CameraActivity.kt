/*
 * Lets the user take a photo with the camera app or pick one image from storage, shows it, and
 * saves it as a scan in the Room database. Camera capture goes through startCameraIntent, which
 * creates a cache file and stores its path in imagePath before the camera launches;
 * onActivityResult later decodes that path, or the picked URI, into the shared bitmap.
 * saveImageToDatabase reads that bitmap on a worker thread, shrinks it to a JPEG below 2,000,000
 * bytes and inserts it. It then finishes the activity on the main thread and schedules the
 * dataChangedIntent broadcast.
 */
package za.co.zalvito.ocrmodule.ui.activities

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.core.content.FileProvider

import com.github.ybq.android.spinkit.style.DoubleBounce

import app.broadcast.DelayedBroadcaster
import app.database.dao.ScanDao
import app.database.entity.ScanEntity
import app.ocr.R
import app.ocr.net.UriPathResolver
import app.util.Timestamps

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

import za.co.zalvito.roomdatamodule.database.AppDatabase

class CameraActivity : Activity() {

    private var imageView: ImageView? = null
    private var imageHolder: View? = null
    private var progressBar: ProgressBar? = null
    /**
     * The image on screen that a save will store; it is null until a capture or pick decodes, and
     * every activity result clears it first, so a cancelled result leaves nothing to save.
     */
    var bitmap: Bitmap? = null
        private set
    /**
     * Sent through DelayedBroadcaster one second after a successful save.
     */
    val dataChangedIntent = Intent("infinitecardsadapter.datachanged")
    /**
     * Request code for the picker; the camera uses 1888 and the permission request uses 100.
     */
    private val pickRequestCode = 1
    /**
     * Absolute path of the newest temp file made by createImageFile; the camera writes its photo
     * there, and the 1888 result decodes it.
     */
    private var imagePath: String = ""

    private fun openGallery() {
        val chooseFile: Intent
        chooseFile = Intent(Intent.ACTION_GET_CONTENT)
        chooseFile.type = "image/*"
        // Single selection only; the result branch ignores results whose clipData holds more than
        // one item.
        chooseFile.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
        chooseFile.addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(chooseFile, pickRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        bitmap = null
        if (requestCode == 1888 && resultCode == Activity.RESULT_OK) {
            // BitmapFactory returns null if the file holds no decodable image, which leaves bitmap
            // null.
            bitmap = BitmapFactory.decodeFile(imagePath)
            imageView!!.setImageBitmap(bitmap)
        } else if (requestCode == pickRequestCode && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                Toast.makeText(this, "No data returned from file picker", Toast.LENGTH_SHORT).show()
                return
            }
            // openGallery asks for a single item; several pickers also give it as the one item of
            // clipData, with or without data.
            if (data.clipData == null || data.clipData!!.itemCount == 1) {
                // data.data is preferred; the first clip item is used only when data.data is
                // absent.
                val imageUri = data.data ?: data.clipData?.getItemAt(0)?.uri
                if (imageUri != null) {
                    // The content URI goes through UriPathResolver because decodeFile takes a file
                    // path.
                    bitmap = BitmapFactory.decodeFile(UriPathResolver().getPath(this, imageUri))
                    imageView!!.setImageBitmap(bitmap)
                } else {
                    Toast.makeText(this, "No data returned from file picker", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.main)

        imageView = this.findViewById<ImageView>(R.id.imageView1)
        // imageHolder is the same view as imageView, so setLoading hides the preview itself.
        imageHolder = imageView
        progressBar = this.findViewById<ProgressBar>(R.id.loading_progress)
        val drawable = DoubleBounce()
        progressBar?.setIndeterminateDrawableTiled(drawable)
        val button = this.findViewById<Button>(R.id.image_capture_button)
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Below API 23 the tap does nothing, since only this branch starts the camera.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // Code 100 is matched in onRequestPermissionsResult, which starts the
                        // camera once access is granted.
                        requestPermissions(arrayOf(Manifest.permission.CAMERA), 100)
                    } else {
                        //Open the camera
                        startCameraIntent()
                    }
                }
            }
        })
        val saveToDbButton = this.findViewById<Button>(R.id.save_image_to_database_button)
        saveToDbButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                saveImageToDatabase()
            }
        })
        val loadFromStorage = this.findViewById<Button>(R.id.open_from_storage_button)
        loadFromStorage.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                openGallery()
            }
        })
        bitmap = null
    }

    /**
     * Recycling frees the bitmap's pixel memory; the reference is cleared along with it.
     */
    override fun onDestroy() {
        if (bitmap != null) {
            bitmap!!.recycle()
            bitmap = null
        }
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 100) {
            // grantResults is empty when the request is interrupted, which counts as a denial
            // here.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "camera permission granted", Toast.LENGTH_LONG).show()
                startCameraIntent()
            } else {
                Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun startCameraIntent() {
        val name = Timestamps.currentTimestamp()
        // createImageFile also sets imagePath, which onActivityResult reads for code 1888, so the
        // file must exist before the camera starts.
        val path = createImageFile(name)

        // A null file means creation failed and a toast was already shown; the camera is then not
        // launched.
        if (path != null) {
            val cameraIntent = Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE)
            // The authority string has to match the FileProvider declared for the app, or
            // getUriForFile throws.
            cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
                    applicationContext.packageName + ".my.package.name.provider",
                    path))
            startActivityForResult(cameraIntent, 1888)
        }
    }

    fun saveImageToDatabase() {
        // Nothing taken or opened yet: the screen stays open for it.
        if (bitmap == null) {
            Toast.makeText(this, "Take a photo or open an image first.", Toast.LENGTH_SHORT).show()
            return
        }

        // Hides the preview and shows the spinner until the worker posts back.
        setLoading(true)

        // Named on the UI thread before the worker starts: the current timestamp followed by .jpg.
        val imageName = Timestamps.currentTimestamp() + ".jpg"

        val t = Thread {
            try {
                var resizedImage: ByteArray
                val baos = ByteArrayOutputStream()
                bitmap!!.compress(Bitmap.CompressFormat.JPEG, 90, baos)
                var quality = 90
                resizedImage = baos.toByteArray()
                // Lower the JPEG quality until the image is below 2,000,000 bytes
                while (resizedImage.size >= 2000000) {
                    quality--
                    val bbaos = ByteArrayOutputStream()
                    bitmap!!.compress(Bitmap.CompressFormat.JPEG, quality, bbaos)

                    resizedImage = bbaos.toByteArray()
                }

                val scan = ScanEntity()
                val scanDao: ScanDao?
                scan.name = imageName
                scan.image = resizedImage
                // getInstance may return null. Then nothing is inserted, but the success path
                // still runs.
                scanDao = AppDatabase.getInstance(this@CameraActivity)?.imageDao
                scanDao?.insert(scan)

                // Views and finish must be touched on the main thread, so the result is posted to
                // its looper.
                Handler(Looper.getMainLooper()).post {
                    setLoading(false)
                    finish()
                    // Uses the application context because the activity has just been asked to
                    // finish; receivers get dataChangedIntent after 1000 ms.
                    DelayedBroadcaster.postStringExtra(applicationContext, dataChangedIntent, null, 1000L)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(this@CameraActivity, "Could not make image file.", Toast.LENGTH_SHORT).show()
                    setLoading(false)
                    finish()
                }
            }
        }

        t.priority = Thread.MAX_PRIORITY
        t.start()
    }

    /**
     * Sets visibility at once, then fades alpha over the platform's short animation time and sets
     * visibility again when the fade ends. With loading true the preview goes GONE, fading to 0,
     * and the spinner becomes VISIBLE, fading to 1; false reverses both.
     */
    fun setLoading(loading: Boolean) {

        val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)

        imageHolder!!.visibility = if (loading) View.GONE else View.VISIBLE
        imageHolder!!.animate().setDuration(shortAnimTime.toLong()).alpha(
                (if (loading) 0 else 1).toFloat()).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                imageHolder!!.visibility = if (loading) View.GONE else View.VISIBLE
            }
        })

        progressBar!!.visibility = if (loading) View.VISIBLE else View.GONE
        progressBar!!.animate().setDuration(shortAnimTime.toLong()).alpha(
                (if (loading) 1 else 0).toFloat()).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                progressBar!!.visibility = if (loading) View.VISIBLE else View.GONE
            }
        })

    }

    /**
     * Creates an empty .jpg in the cache directory and records its path in imagePath; if creation
     * throws IOException it shows a toast and returns null, leaving imagePath unchanged.
     */
    private fun createImageFile(fileName: String): File? {
        var image: File? = null
        val dir = cacheDir
        try {
            // createTempFile inserts a random part between prefix and suffix, so two files with
            // the same timestamp still get distinct names.
            image = File.createTempFile(
                    fileName,  /* prefix */
                    ".jpg",  /* suffix */
                    dir /* directory */
            )

            imagePath = image!!.absolutePath
        } catch (e: IOException) {
            e.printStackTrace()
            Toast.makeText(this, "Could not make image file.", Toast.LENGTH_SHORT).show()
        }

        return image
    }

}
