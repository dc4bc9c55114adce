/*
 * Converts dp to pixels using the system-wide display density; 10 dp at density 2 gives 20.
 */
package app.sync

import android.content.res.Resources

object DensityUtils {
    fun dpToPx(dp: Float): Float {
        return dp * Resources.getSystem().displayMetrics.density
    }
}
