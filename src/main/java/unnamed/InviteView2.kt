package unnamed

/** The invite landing screen as InvitePresenter drives it: the app starts once the code is kept. */
interface InviteView2 : BaseView {
    fun startApp()
}
