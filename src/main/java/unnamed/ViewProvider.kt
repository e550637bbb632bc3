/*
 * Declares one accessor for a view, whose result may be null.
 */
package unnamed

import android.view.View

interface ViewProvider {
    fun getView(): View?
}
