/*
 * On binding, stores a non-null invite code into the account manager's unsynced record, then
 * starts the app whether or not there was a code.
 */
package unnamed

internal class InvitePresenter(
    private val inviteCode: String?,
    private val accountManifest: AccountManager2) :
    BasePresenter2<InviteView2>() {

    override fun bindView(view: InviteView2) {
        super.bindView(view)
        val code = inviteCode
        if (code == null) {
            view.startApp()
            return
        }

        // The code is written before startApp, so it is already in the record when the app starts.
        val record = accountManifest.unsyncedRecord
        record.invitationCode = code
        view.startApp()
    }

    fun skip() {
        // Does nothing if no view is bound.
        view?.startApp()
    }
}
