/*
 * View contract for a dialog that can be given an app icon and closed.
 */
package unnamed

interface AppIconDialog : BaseView2 {
    fun setAppIcon(icon: AppIcon)
    fun close()
}
