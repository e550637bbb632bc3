/*
 * Shows a loading screen while SharingInvitePresenter verifies an invite code passed in the
 * intent. SharingInviteHandlerActivity starts it when no PIN hash and no user id are saved. A
 * blank code goes straight to the front door. Otherwise verification is requested on each resume;
 * success leads to the front door and errors go to InviteViewHelper.
 */
package com.galtetor.app.attribution

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.ViewFlipper
import com.getkeepsafe.morpheus.R
import com.galtetor.app.frontdoor.FrontDoorActivity
import com.galtetor.app.base.mvp.BasePresenterActivity
import unnamed.InviteViewHelper
import unnamed.SharingInvitePresenter
import unnamed.SharingInviteView

class PublicSharingInviteHandlerActivity : BasePresenterActivity<SharingInviteView, SharingInvitePresenter>(),SharingInviteView {
    private val sfContent get() = findViewById<ViewFlipper>(R.id.sfContent)!!
    private val tvLoadingMessage get() = findViewById<TextView>(R.id.tvLoadingMessage)!!
    /**
     * Read once from the intent on first use; the empty string that the other handler sends for a
     * missing code counts as blank in onCreate.
     */
    private val inviteCode by lazy { intent.getStringExtra(ARG_INVITE_CODE) }

    override fun createPresenter(): SharingInvitePresenter {
        return SharingInvitePresenter()
    }

    override fun currentInviteCode(): String? {
        return inviteCode
    }

    /**
     * Both album arguments are ignored here, and the user always lands on the front door.
     */
    override fun openSharedAlbum(sharedAlbumKey: String?, sharedAlbumName: String?) {
        startActivity(FrontDoorActivity.createIntent(this))
        finish()
    }

    override fun showError(e: Throwable) {
        InviteViewHelper.handleError(this,e, currentInviteCode(),presenter)
    }

    override fun showLoading() {
        sfContent.setDisplayedChild(SAFE_FLIPPER_POSITION_LOADING)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returns before setContentView, so the flipper and message views are never looked up for
        // a blank code.
        if (currentInviteCode().isNullOrBlank()) {
            redirectToFrontDoor()
            return
        }

        setContentView(R.layout.url_referrer_activity)
        sfContent.setDisplayedChild(SAFE_FLIPPER_POSITION_LOADING)
        tvLoadingMessage.setText(R.string.sharing_invite_code_verification_dialog_message)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to this screen requests verification again.
        currentInviteCode()?.let {
            presenter.verifyInviteCode(it)
        }

    }

    private fun redirectToFrontDoor() {
        InviteViewHelper.openFrontDoor(this)
    }

    companion object {
        private const val ARG_INVITE_CODE = "invite_code"
        private const val SAFE_FLIPPER_POSITION_LOADING = 0

        fun createIntent(context: Context, inviteCode: String?): Intent {
            return Intent(context, PublicSharingInviteHandlerActivity::class.java)
                    .putExtra(ARG_INVITE_CODE, inviteCode)
        }
    }
}
