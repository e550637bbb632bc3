/*
 * Adds a ClipboardManager helper that sets plain text as the primary clip, labelled "Text" by
 * default.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager

fun ClipboardManager.setPlainText(text: CharSequence, label: CharSequence? = "Text") {
    setPrimaryClip(ClipData.newPlainText(label, text))
}
