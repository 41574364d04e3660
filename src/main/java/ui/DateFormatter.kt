package ui

import android.content.Context
import android.text.format.DateFormat
import java.util.TimeZone

/** Dates and times shown in a given zone (the server's), in the device's formats. */
object DateFormatter {
    fun formatDate(context: Context, timeInMillis: Long, timeZone: TimeZone): String =
        format(DateFormat.getMediumDateFormat(context), timeInMillis, timeZone)

    /** The date part of a date-and-time label; the time goes beside it through [formatTime]. */
    fun formatDateTime(context: Context, timeInMillis: Long, timeZone: TimeZone): String =
        format(DateFormat.getDateFormat(context), timeInMillis, timeZone)

    fun formatTime(context: Context, timeInMillis: Long, timeZone: TimeZone): String =
        format(DateFormat.getTimeFormat(context), timeInMillis, timeZone)

    private fun format(format: java.text.DateFormat, timeInMillis: Long, timeZone: TimeZone): String {
        format.timeZone = timeZone
        return format.format(timeInMillis)
    }
}
