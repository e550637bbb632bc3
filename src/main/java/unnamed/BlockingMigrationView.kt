/*
 * Declares what a migration screen must render: progress, premium and contact-support visibility,
 * an error, content, and a deleting state.
 */
package unnamed

interface BlockingMigrationView: BaseView2 {
    fun setProgressVisible(isVisible: Boolean)

    fun setPremiumVisible(isVisible: Boolean)

    fun showProgress(isVisible: Boolean, currentProgress: Int)

    fun showError()

    fun setContactSupportVisible(isContactSupportVisible: Boolean)

    fun showDeleting()

    fun showContent()

    fun hideDeleting()
}
