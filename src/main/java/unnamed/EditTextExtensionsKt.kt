/*
 * Adds a text watcher that calls the no-argument listener after each edit, without passing the
 * text.
 */
package unnamed

import android.text.Editable
import android.widget.EditText

fun EditText.setOnTextChangedAction(listener: () -> Unit) {
    addTextChangedListener(object : SimpleTextWatcher {
        override fun afterTextChanged(editable: Editable) = listener()
    })
}
