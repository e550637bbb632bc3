/*
 * Date and duration helpers that turn timestamps into display strings, using the context's time
 * and date formats and the configuration's primary locale. formatRelativeDate tries today, then
 * yesterday, then a weekday name, then month and day, then a medium date, comparing Calendar
 * instances built in that locale. isSameDay instead uses the default Calendar and compares only
 * year and day-of-year.
 */
package unnamed

import android.content.Context
import android.text.format.DateFormat
import android.text.format.DateUtils
import androidx.core.os.ConfigurationCompat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlin.time.DurationUnit
import kotlin.time.toDuration

fun Date.formatTime(context: Context): String {
    return DateFormat.getTimeFormat(context).format(this)
}

/**
 * Minutes are unpadded and hours appear only when nonzero. For example, 3723000 ms gives 1:02:03
 * and 125000 ms gives 2:05. Whole days are folded into hours, so 90000000 ms gives 25:00:00.
 */
fun Long.formatDuration(): String = toDuration(DurationUnit.MILLISECONDS).toComponents { hours, minutes, seconds, _ ->
    if (hours > 0) {
        String.format("%d:%02d:%02d", hours, minutes, seconds)
    } else {
        String.format("%d:%02d", minutes, seconds)
    }
}

fun Date.isSameDay(other: Date): Boolean {
    val cal1 = Calendar.getInstance()
    cal1.timeInMillis = this.time
    val cal2 = Calendar.getInstance()
    cal2.timeInMillis = other.time
    return cal1[Calendar.YEAR] == cal2[Calendar.YEAR] && cal1[Calendar.DAY_OF_YEAR] == cal2[Calendar.DAY_OF_YEAR]
}

fun Date.formatRelativeDate(context: Context): String {
    if (DateUtils.isToday(this.time)) {
        return context.getString(R.string.share_chat_last_seen_today)
    }

    // The !! throws if the configuration lists no locale.
    val locale = ConfigurationCompat.getLocales(context.resources.configuration)[0]!!

    val currentDate = Calendar.getInstance(locale)
    val date = Calendar.getInstance(locale).apply { timeInMillis = this@formatRelativeDate.time }

    val yesterday = Calendar.getInstance(locale).apply {
        add(Calendar.DAY_OF_YEAR, -1)
    }
    if (date[Calendar.YEAR] == yesterday[Calendar.YEAR] && date[Calendar.DAY_OF_YEAR] == yesterday[Calendar.DAY_OF_YEAR]) {
        return context.getString(R.string.share_chat_last_seen_yesterday)
    }

    // This is five days back at the current time of day, not a full week. If now is Friday noon,
    // the cutoff is Sunday noon, so Monday to Wednesday print as weekday names; Thursday was
    // already caught as yesterday.
    val weekAgo = Calendar.getInstance(locale).apply {
        add(Calendar.DATE, -5)
    }
    val format = if (date > weekAgo) {
        SimpleDateFormat("EEEE", locale)
    } else if (date[Calendar.YEAR] == currentDate[Calendar.YEAR]) {
        SimpleDateFormat("MMMM d", locale)
    } else {
        DateFormat.getMediumDateFormat(context)
    }
    return format.format(this)
}
