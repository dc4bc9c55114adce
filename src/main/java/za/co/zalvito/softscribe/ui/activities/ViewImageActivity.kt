/*
 * Shows a stored scan image with its text layout outlined: blue boxes around words, green around
 * paragraphs and red around blocks. onCreate reads a file name from the intent and starts a worker
 * thread. That thread loads the image and document rows with that name and copies the image into a
 * mutable bitmap held in the bitmap and canvas fields. It then draws the outlines from the
 * document's bounds JSON onto that canvas. drawBlob walks pages, blocks, paragraphs and words and
 * hands each bounding polygon to drawBlockLines or drawWordLines, and the finished bitmap goes to
 * the ImageView on the UI thread.
 */
package za.co.zalvito.softscribe.ui.activities

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import app.database.entity.DocumentEntity
import app.sync.DensityUtils
import com.crashlytics.android.Crashlytics
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import org.json.JSONArray
import za.co.zalvito.ocrmodule.images.cloud.models.response.Page
import za.co.zalvito.ocrmodule.images.cloud.models.response.Paragraph
import za.co.zalvito.ocrmodule.images.cloud.models.response.Vertex
import za.co.zalvito.ocrmodule.images.cloud.models.response.Word
import za.co.zalvito.roomdatamodule.database.AppDatabase
import za.co.zalvito.softscribe.zalvito.R

class ViewImageActivity : AppCompatActivity() {


    /**
     * Both database rows are looked up by this name.
     */
    private var fileName: String? = null
    private var bitmap: Bitmap? = null
    /**
     * The worker thread replaces this with a canvas over bitmap, and every draw call goes through
     * this field, so drawing must come after that assignment.
     */
    private var canvas = Canvas()
    private val blockPaint = Paint()
    private val wordPaint = Paint()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_image)

        fileName = intent.getStringExtra("filename")

        // A missing or empty name closes the screen before any work starts.
        if (fileName == null || fileName!!.isEmpty()) {
            finish()
            return
        }

        val workingThread = Thread(
            Runnable {
                val database = AppDatabase.getInstance(this@ViewImageActivity)
                // Either lookup yields null when the database instance is null or no row matches
                // the name.
                val scan = database?.imageDao?.findByName(fileName!!)
                val doc = database?.documentDao?.findByName(fileName!!)

                // Without an image row there is nothing to show.
                val tmpImg = scan?.image ?: return@Runnable
                val options = BitmapFactory.Options()

                // A sample size of 1 decodes at full resolution, so the box coordinates map one to
                // one onto the pixels.
                options.inSampleSize = 1
                val bitmapNew =
                    BitmapFactory.decodeByteArray(tmpImg, 0, tmpImg.size, options)
                // Bitmaps from decodeByteArray are immutable by default and a Canvas needs a
                // mutable one, so the pixels are drawn into a new bitmap of the same size and
                // config.
                bitmap = Bitmap.createBitmap(bitmapNew.width, bitmapNew.height, bitmapNew.config)
                canvas = Canvas(bitmap!!)
                canvas.drawBitmap(bitmapNew, 0f, 0f, null)


                // Boxes are drawn after the image is copied so they appear on top of it. Without a
                // document row the image is shown without boxes.
                if (doc != null) drawBlob(doc)


                val str =
                    Thread.currentThread().toString() + " has run."
                println(str)

                runOnUiThread {
                    val img = findViewById<ImageView>(R.id.imageView1)
                    // Once the screen is gone the bitmap is only freed; onDestroy left it to this.
                    if (lifecycle.currentState == Lifecycle.State.DESTROYED) bitmap?.recycle()
                    else img.setImageBitmap(bitmap)

                }
            })
        workingThread.priority = Thread.MAX_PRIORITY
        workingThread.start()
    }

    override fun onDestroy() {
        // Frees the pixel memory of the drawn bitmap when the activity goes away, once the view
        // shows it: before that the worker may still draw on it, and frees it itself.
        if (bitmap != null && findViewById<ImageView>(R.id.imageView1).drawable != null) {
            bitmap!!.recycle()
        }
        super.onDestroy()
    }

    /**
     * The document's bounds field is parsed as a JSON array of pages. Each page is mapped to
     * Page with Jackson.
     */
    private fun drawBlob(doc: DocumentEntity) {
        // If bounds is not a JSON array, parsing throws JSONException, and nothing here catches
        // it.
        val s = doc.bounds
        val jsonArr = JSONArray(s)
        // Fields in the JSON that Page does not declare are ignored instead of failing the parse.
        val mapper = ObjectMapper().disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
        for (j in 0 until jsonArr.length()) {
            val object1 = jsonArr[j]
            val page = mapper.readValue(object1.toString(), Page::class.java)
            // Paragraphs, and within them words, are drawn before the block outline, so red lies
            // over green and green over blue where they meet. A null blocks, paragraphs or words
            // list throws on !!.
            for (block in page.blocks!!) {
                drawParagraphs(block.paragraphs!!)
                val vertices1 = block.boundingBox.vertices
                blockPaint.style = Paint.Style.STROKE
                blockPaint.color = Color.RED
                blockPaint.strokeWidth = DensityUtils.dpToPx(4f)
                drawBlockLines(vertices1)
            }
        }
    }

    private fun drawParagraphs(paragraphs: List<Paragraph>) {
        for (paragraph in paragraphs) {
            drawWordBoxes(paragraph.words!!)
            val vertices2 = paragraph.boundingBox.vertices
            // Paint settings are set again before every outline because wordPaint is shared by
            // word and paragraph outlines of different colours.
            wordPaint.style = Paint.Style.STROKE
            wordPaint.color = Color.GREEN
            wordPaint.strokeWidth = DensityUtils.dpToPx(2f)
            drawWordLines(vertices2)
        }
    }

    private fun drawWordBoxes(words: List<Word>) {
        for (word in words) {
            val vertices3 = word.boundingBox.vertices
            wordPaint.style = Paint.Style.STROKE
            wordPaint.color = Color.BLUE
            wordPaint.strokeWidth = DensityUtils.dpToPx(2f)
            drawWordLines(vertices3)
        }
    }

    private fun drawBlockLines(vertices: List<Vertex>) {
        // Canvas.drawLines reads four floats per segment (x0, y0, x1, y1), and room is kept for
        // two segments per vertex, one for each pass below.
        val lines = FloatArray(2 * vertices.size * 2 * 2)
        var furthestX = 0f
        // The first vertex is kept as the closing point so the last vertex joins back to it. With
        // an empty list, vertices[0] throws and is logged, both loops do nothing, and an empty
        // array is drawn.
        var furthestY = 0f
        //Store first point
        try {
            furthestX = vertices[0].x.toFloat()
            furthestY = vertices[0].y.toFloat()
        } catch (e: Exception) {
            Crashlytics.logException(e)
            e.printStackTrace()
        }

        var startIndex = 0
        // For a four-vertex box this pass fills floats 0 to 15 with the segments v0-v1, v1-v2,
        // v2-v3 and v3-v0, leaving startIndex at 16.
        for (i in vertices.indices) {

            try {
                lines[4 * i] = vertices[i].x.toFloat()
                lines[4 * i + 1] = vertices[i].y.toFloat()
                if (i < vertices.size - 1) {
                    lines[4 * i + 2] = vertices[i + 1].x.toFloat()
                    lines[4 * i + 3] = vertices[i + 1].y.toFloat()
                } else {
                    lines[4 * i + 2] = furthestX
                    lines[4 * i + 3] = furthestY
                }
                // startIndex ends just past the last segment written, which is where the second
                // pass begins.
                startIndex = 4 * i + 4
            } catch (e: Exception) {
                Crashlytics.logException(e)
                e.printStackTrace()
            }

        }
        // The second pass writes the same closed outline again from startIndex, with each start
        // point moved down one pixel and each end point moved right one pixel, so every edge is
        // drawn twice side by side and looks thicker.
        for (i in vertices.indices) {
            try {
                lines[startIndex + 4 * i] = vertices[i].x.toFloat()
                lines[startIndex + 4 * i + 1] = vertices[i].y.toFloat() + 1
                if (i < vertices.size - 1) {
                    lines[startIndex + 4 * i + 2] = vertices[i + 1].x.toFloat() + 1
                    lines[startIndex + 4 * i + 3] = vertices[i + 1].y.toFloat()
                } else {
                    lines[startIndex + 4 * i + 2] = furthestX + 1
                    lines[startIndex + 4 * i + 3] = furthestY
                }
            } catch (e: Exception) {
                Crashlytics.logException(e)
                e.printStackTrace()
            }

        }
        canvas.drawLines(lines, blockPaint)
    }

    private fun drawWordLines(vertices: List<Vertex>) {
        // Sized like drawBlockLines, but only one pass of segments is written here, with no
        // shifted copy.
        val lines = FloatArray(2 * vertices.size * 2 * 2)
        var furthestX = 0f
        var furthestY = 0f
        //Store first point
        try {
            furthestX = vertices[0].x.toFloat()
            furthestY = vertices[0].y.toFloat()
        } catch (e: Exception) {
            Crashlytics.logException(e)
            e.printStackTrace()
        }

        for (i in vertices.indices) {
            try {
                lines[4 * i] = vertices[i].x.toFloat()
                lines[4 * i + 1] = vertices[i].y.toFloat()
                if (i < vertices.size - 1) {
                    lines[4 * i + 2] = vertices[i + 1].x.toFloat()
                    lines[4 * i + 3] = vertices[i + 1].y.toFloat()
                } else {
                    lines[4 * i + 2] = furthestX
                    lines[4 * i + 3] = furthestY
                }
            } catch (e: Exception) {
                Crashlytics.logException(e)
                e.printStackTrace()
            }

        }
        canvas.drawLines(lines, wordPaint)
    }
}
