/*
 * Turns the result of a permission request into a single yes or no.
 */
package app.main.core.util.helper

import android.app.Activity
import android.content.pm.PackageManager

/**
 * Reads the result of the permission request MainActivity makes (request code 5).
 */
class PermissionHandler {

    /**
     * True only when the result answers request code 5 and every asked permission was granted.
     */
    fun handleResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray, activity: Activity): Boolean {
        // An empty result, which Android delivers when a request is interrupted, counts as
        // refused, and so does a size mismatch.
        return requestCode == 5 && grantResults.isNotEmpty() && grantResults.size == permissions.size &&
                grantResults.all { it == PackageManager.PERMISSION_GRANTED }
    }
}
