/*
 * Enumerates browser modes, tying each persisted string key to its name, description, preview and
 * announcement resources; callers turn a stored key back into a mode with findByKey.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

enum class BrowserModeType(
    @StringRes
    val key: String,
    @StringRes
    val nameRes: Int,
    @StringRes
    val descriptionRes: Int,
    @DrawableRes
    val previewRes: Int,
    @DrawableRes
    val announcementRes: Int,
) {
    BROWSER(
        key = "browser",
        nameRes = ResourceIds.browserModeName,
        descriptionRes = ResourceIds.browserModeDescription,
        previewRes = DrawableIds.browserModePreview,
        announcementRes = DrawableIds.browserModeAnnouncement,
    );

    companion object {
        /**
         * Scans the entries in declaration order and returns the first exact, case-sensitive key
         * match, or null for an unknown key, so "browser" gives BROWSER and "Browser" gives null.
         */
        fun findByKey(key: String): BrowserModeType? {
            return BrowserModeType.entries.find { it.key == key }
        }
    }
}
