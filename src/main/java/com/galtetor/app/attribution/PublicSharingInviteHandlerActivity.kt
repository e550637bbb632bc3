package com.galtetor.app.attribution

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.getkeepsafe.morpheus.R
import com.galtetor.app.frontdoor.FrontDoorActivity
import kotlinx.android.synthetic.main.url_referrer_activity.*
import unnamed.BasePresenterActivity
import unnamed.InviteViewHelper
import unnamed.SharingInvitePresenter
import unnamed.SharingInviteView

class PublicSharingInviteHandlerActivity : BasePresenterActivity<SharingInviteView, SharingInvitePresenter>(),SharingInviteView {
    private val inviteCode by lazy { stringExtra(ARG_INVITE_CODE ,null) }

    override fun createPresenter(): SharingInvitePresenter {
        return SharingInvitePresenter()
    }

    override fun currentInviteCode(): String? {
        return inviteCode
    }

    override fun openSharedAlbum(sharedAlbumKey: String?, sharedAlbumName: String?) {
        startActivity(FrontDoorActivity.createIntent(this))
        finish()
    }

    override fun showError(e: Throwable) {
        InviteViewHelper.handleError(this,e, currentInviteCode(),showAlbumNotFound())
    }

    override fun showLoading() {
        sfContent.setDisplayedChild(SAFE_FLIPPER_POSITION_LOADING)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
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
        currentInviteCode()?.let {
            showAlbumNotFound().verifyInviteCode(it)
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
