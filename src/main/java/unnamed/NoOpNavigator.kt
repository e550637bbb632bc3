/*
 * A ScreenNavigator that does no navigation. Result listeners, results and enabling are ignored,
 * and all three navigate calls go to reportNoNavigationPath.
 */
package unnamed

import android.os.Bundle
import com.galtetor.app.rewrite.redesign.navigator.NoNavigationPathException

class NoOpNavigator : ScreenNavigator {
    override fun addResultListener(requestCode: Int, block: (resultCode: Int, data: Bundle?) -> Unit) {
    }

    override fun setScreenResult(requestCode: Int, result: Int, data: Bundle?) {
    }

    override fun setEnabled(enabled: Boolean) {
    }

    override fun navigateTo(dest: Screen, requestCode: Int, force: Boolean) {
        reportNoNavigationPath()
    }

    override fun navigateToAll(vararg screens: Screen) {
        reportNoNavigationPath()
    }

    override fun navigateForResult(dest: Screen, requestCode: Int) {
        reportNoNavigationPath()
    }

    /**
     * Debug builds throw NoNavigationPathException so misuse surfaces at once; other builds only
     * report it to ErrorLogger and return normally.
     */
    private fun reportNoNavigationPath() {
        val noNavigationPathException = NoNavigationPathException("NoOpNavigator in use!")
        if (DebugFlags.isDebugBuild()) {
            throw noNavigationPathException
        } else {
            ErrorLogger.report(noNavigationPathException)
        }
    }
}
