/*
 * Persists four trash-related timestamps as Long values in SharedPreferences, with a separate
 * preferences file for the fake album. Each property reopens that file through sharedPreferences
 * and reads or writes a single key. A key that has never been written reads as -1. Setters use the
 * KTX edit block, which applies asynchronously unless told to commit.
 */
package unnamed

import android.content.Context
import androidx.core.content.edit
import com.galtetor.app.App

class TrashPreferences(
    private val isFakeAlbum: Boolean,
    private val context: Context = App.instance
) {
    /**
     * The file is chosen per instance from isFakeAlbum, so two instances with different flags
     * never share values.
     */
    private fun getPreferencesName(): String = if (isFakeAlbum) {
        PREF_FAKE_ALBUM
    } else {
        PREF_TRASH
    }

    var firstMoveToTrashTime: Long
        get() = sharedPreferences(context, getPreferencesName())
            .getLong(KEY_FIRST_MOVE_TO_TRASH, -1L)
        set(value) {
            sharedPreferences(context, getPreferencesName()).edit {
                putLong(KEY_FIRST_MOVE_TO_TRASH, value)
            }
        }

    var lastItemAddedTime: Long
        get() = sharedPreferences(context, getPreferencesName())
            .getLong(KEY_LAST_ITEM_ADDED_TIME, -1L)
        set(value) {
            sharedPreferences(context, getPreferencesName()).edit {
                putLong(KEY_LAST_ITEM_ADDED_TIME, value)
            }
        }

    var lastTrashPaywallViewTime: Long
        get() = sharedPreferences(context, getPreferencesName())
            .getLong(KEY_LAST_TRASH_PAYWALL_VIEW_TIME, -1L)
        set(value) {
            sharedPreferences(context, getPreferencesName()).edit {
                putLong(KEY_LAST_TRASH_PAYWALL_VIEW_TIME, value)
            }
        }

    var lastTrashViewTime: Long
        get() = sharedPreferences(context, getPreferencesName())
            .getLong(KEY_LAST_TRASH_VIEW_TIME, -1L)
        set(value) {
            sharedPreferences(context, getPreferencesName()).edit {
                putLong(KEY_LAST_TRASH_VIEW_TIME, value)
            }
        }

    companion object {
        private const val PREF_TRASH = "trash-preferences"
        /**
         * The two file names differ by one letter; that difference alone keeps fake-album values
         * apart from regular trash values.
         */
        private const val PREF_FAKE_ALBUM = "trash-preference"

        private const val KEY_FIRST_MOVE_TO_TRASH = "first-move-to-trash"
        private const val KEY_LAST_ITEM_ADDED_TIME = "last-item-added-time-in-millis"
        private const val KEY_LAST_TRASH_PAYWALL_VIEW_TIME = "last-trash-paywall-view-time-in-millis"
        private const val KEY_LAST_TRASH_VIEW_TIME = "last-trash-view-time-in-millis"
    }
}
