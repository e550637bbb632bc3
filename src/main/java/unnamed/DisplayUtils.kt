package unnamed

import android.app.NotificationManager
import android.content.Context

/** Screen and system-service helpers for callers that pass the context first (see ContextUtilsKt). */
object DisplayUtils {
    @JvmStatic fun dpToPx(context: Context, dp: Float): Float = context.dpToPx(dp)

    @JvmStatic fun dpToPx(context: Context, dp: Int): Float = context.dpToPx(dp.toFloat())

    @JvmStatic fun notificationManager(context: Context): NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
}
