/*
 * Formats a date as "now", minutes, hours or days ago, or a locale date once it is a week or more
 * old. Each string resource can be overridden.
 */
package unnamed

import android.content.Context
import android.text.format.DateFormat
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import java.util.Date
import java.util.concurrent.TimeUnit

fun Date.formatRelativeTime(
    context: Context,
    @StringRes nowString: Int = R.string.relative_time_now,
    @StringRes dateString: Int = R.string.relative_time_date,
    @PluralsRes minuteString: Int = R.plurals.relative_time_minutes,
    @PluralsRes hourString: Int = R.plurals.relative_time_hours,
    @PluralsRes dayString: Int = R.plurals.relative_time_days
): String {
    // Dates in the future give a negative diff, so they fall into the first branch and read as
    // "now".
    val diff = System.currentTimeMillis() - time

    // Units are truncated. Example: 90 minutes falls under 24 hours and yields 1 hour; 6 days 23
    // hours yields 6 days.
    return when {
        diff < TimeUnit.MINUTES.toMillis(1) -> context.getStringRes(nowString)
        diff < TimeUnit.HOURS.toMillis(1) -> {
            val minutes = TimeUnit.MILLISECONDS.toMinutes(diff).toInt()
            context.getPluralString(minuteString, minutes, minutes)
        }
        diff < TimeUnit.HOURS.toMillis(24) -> {
            val hours = TimeUnit.MILLISECONDS.toHours(diff).toInt()
            context.getPluralString(hourString, hours, hours)
        }
        diff < TimeUnit.DAYS.toMillis(7) -> {
            val days = TimeUnit.MILLISECONDS.toDays(diff).toInt()
            context.getPluralString(dayString, days, days)
        }
        else -> context.getStringFormatted(dateString, DateFormat.getDateFormat(context).format(this))
    }
}
