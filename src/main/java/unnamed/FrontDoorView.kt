package unnamed

/**
 * The front door screen as FrontDoorPresenter sees it: it either asks for storage permission or
 * shows the welcome screen.
 */
interface FrontDoorView {

    fun showNoStoragePermission()

    fun showWelcome()
}
