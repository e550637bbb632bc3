package unnamed

import android.app.Activity
import com.galtetor.app.App

/** Invite links opened before there is an account: the code waits in the account's unsynced record. */
object InviteLinkHandler {

    fun onLinkOpened(activity: Activity) {
        Logs.trace("invite link opened in ${activity.javaClass.simpleName}")
    }

    /** Kept until the shared albums load after sign-up, which joins it. */
    fun savePendingInvite(activity: Activity, inviteCode: String?) {
        App.accountStore.accountManifests().manifestV2Single().blockingGet().unsyncedRecord.invitationCode = inviteCode
    }
}
