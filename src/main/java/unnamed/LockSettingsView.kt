/*
 * Declares the display operations a lock-settings screen provides: attaching to a root view and
 * container, showing choice lists, prompts, messages and titles, and setting hidden, toggled,
 * checked, enabled, selected and lock-type states; no call order is defined here.
 */
package unnamed

import android.view.View
import androidx.annotation.StringRes

interface LockSettingsView {

    fun attachToRoot(root: View, container: LockScreenView)

    fun showSingleChoice(values: Array<String>, currentSelection: String)
    fun showOptions()
    fun hideOptions()
    fun showLockChoice(values: Array<LockType2>, currentSelection: Int)
    fun showLockScreen2()
    fun showSetPasswordPrompt()
    fun dismissPrompt()
    fun showMessage(string: String)
    fun showLockTypeTitle(@StringRes lockType: Int)
    fun showTypeTitle(@StringRes type: Int)
    fun setHidden(hide: Boolean)
    fun setToggled(value: Boolean)
    fun setChecked2(value: Boolean)
    fun setEnabled6(value: Boolean)
    fun setLockType(lockType: LockType2)
    fun setSelected(value: Boolean)
    fun clearSelection()
}
