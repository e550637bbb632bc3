package unnamed

import android.content.Context
import android.net.Uri
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * An invite to a shared album: its code, whether it can be used more than once (then it never
 * expires) and when it expires (seconds since the epoch).
 */
data class AlbumInvite(val code: String, val expiresAt: Long, val isReusable: Boolean) {

    val id: String get() = code
    val recipient: String get() = code
    val sortKey: Long get() = expiresAt
    val type: String get() = if (isReusable) "reusable" else "one-time"

    fun recipient(): String = recipient
    fun type(): String = type
    fun summary(): String = code
    fun isPermanent(): Boolean = isReusable

    /** The link that opens the invite in the app (its own scheme, "album" and the code as path). */
    fun url(context: Context): String = Uri.Builder()
        .scheme(context.getString(R.string.app_scheme))
        .authority("sharing")
        .appendPath("album")
        .appendPath(code)
        .build()
        .toString()

    /** The time left until the invite expires, as an amount and its unit (days, hours or minutes). */
    fun formatExpiry(timeKeeper: TimeKeeper, context: Context): Pair<Long, String> {
        val left = (TimeUnit.SECONDS.toMillis(expiresAt) - timeKeeper.now()).coerceAtLeast(0L)
        val unit = when {
            left >= TimeUnit.DAYS.toMillis(1) -> TimeUnit.DAYS
            left >= TimeUnit.HOURS.toMillis(1) -> TimeUnit.HOURS
            else -> TimeUnit.MINUTES
        }
        return unit.convert(left, TimeUnit.MILLISECONDS) to unit.name.lowercase(Locale.ROOT)
    }

    fun expirationInfo(timeKeeper: TimeKeeper, context: Context) = formatExpiry(timeKeeper, context)

    companion object {
        @JvmStatic fun fromResponse(response: ErrorCodeSets.InviteCodeResponse) =
            AlbumInvite(response.getCode(), response.getExpiresAt(), response.isReusable())
    }
}
