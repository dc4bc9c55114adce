/*
 * Formats the current moment with the given SimpleDateFormat pattern in the device's default
 * locale and time zone, creating a new formatter for each call.
 */
package app.util.date

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtils {

    fun formatCurrentDate(pattern: String): String {
        val now = Date()
        val formatter = SimpleDateFormat(pattern, Locale.getDefault())
        formatter.timeZone = TimeZone.getDefault()
        return formatter.format(now)
    }

}
