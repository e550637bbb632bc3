/*
 * View contract that a presenter drives to toggle saving, editing and progress, and to switch
 * between content, empty and error states.
 */
package unnamed

interface EditableFormView : BaseView2 {

    fun setSaveEnabled(isEnabled: Boolean)

    fun showContent()

    fun setProgressVisible(inProgress: Boolean)

    fun showEmptyState()

    fun setEditEnabled(isEnabled: Boolean)

    fun showError()

    fun close()
}
