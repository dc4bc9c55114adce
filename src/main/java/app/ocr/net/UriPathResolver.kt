/*
 * Turns an image Uri into a filesystem path that the app can open as a File, trying the cheapest
 * route first.
 */
package app.ocr.net

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

/**
 * Finds the file behind a picked image's Uri.
 */
class UriPathResolver {

    /**
     * A file Uri gives its path; a content Uri gives its _data column, or else a copy of its
     * contents in the cache directory. Any other Uri gives null.
     */
    fun getPath(context: Context, uri: Uri): String? {
        if ("file".equals(uri.scheme, true)) {
            return uri.path
        }
        if (!"content".equals(uri.scheme, true)) {
            return null
        }
        val resolver = context.contentResolver
        resolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
            val column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)
            // The _data column may be missing, the cursor may have no row, or the value may be
            // null; each of these falls through to the copy below.
            if (column >= 0 && cursor.moveToFirst() && !cursor.isNull(column)) {
                return cursor.getString(column)
            }
        }
        val input = resolver.openInputStream(uri) ?: return null
        // Every call makes a new, uniquely named .jpg file in the cache directory, whatever the
        // content, and nothing here deletes it.
        val copy = File.createTempFile("picked", ".jpg", context.cacheDir)
        input.use { source -> copy.outputStream().use { source.copyTo(it) } }
        return copy.absolutePath
    }
}
