/*
 * Shows a long-duration toast for a string resource on the held context.
 */
package unnamed

import android.content.Context
import android.widget.Toast

class ToastHelper(val context: Context) {
    fun showToast(messageResId: Int) {
        Toast.makeText(context, messageResId, Toast.LENGTH_LONG).show()
    }
}
