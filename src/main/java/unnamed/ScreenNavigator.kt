/*
 * Navigates to single or multiple screens, optionally forcing, and routes results to listeners
 * keyed by request code.
 */
package unnamed

import android.os.Bundle

interface ScreenNavigator {

    fun addResultListener(requestCode: Int, block: (resultCode: Int, data: Bundle?) -> Unit)
    fun setScreenResult(requestCode: Int, resultCode: Int, data: Bundle? = null)

    fun navigateTo(screen: Screen, requestCode: Int = 0, force: Boolean = false)
    fun navigateToAll(vararg screens: Screen)
    fun navigateForResult(screen: Screen, requestCode: Int)
    fun setEnabled(enabled: Boolean)

}
