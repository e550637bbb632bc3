/*
 * Handles opened invite links by pulling an invite code out of the link's URI. It then either
 * hands new users to PublicSharingInviteHandlerActivity or shows a loading screen while
 * SharingInvitePresenter verifies the code. The parser is chosen by the URI's scheme and host, and
 * each parser first checks the path against a glob pattern string resource. Verification starts in
 * onResumeUnlocked, and a verified album opens in the gallery on top of the main screen.
 */
package com.galtetor.app.attribution

import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import android.widget.ViewFlipper
import android.os.PatternMatcher
import androidx.core.app.TaskStackBuilder
import com.getkeepsafe.morpheus.R
import com.galtetor.app.App
import com.galtetor.app.frontdoor.FrontDoorActivity
import com.galtetor.app.main.MainActivity
import com.galtetor.app.media.gallery.GalleryActivity
import unnamed.AnalyticsEvents
import unnamed.InviteChecker
import unnamed.InviteLinkHandler
import unnamed.InviteViewHelper
import unnamed.Logs
import unnamed.MvpActivity
import unnamed.SharingInvitePresenter
import unnamed.SharingInviteView

class SharingInviteHandlerActivity : MvpActivity<SharingInviteView, SharingInvitePresenter>(),SharingInviteView {
    private val sfContent get() = findViewById<ViewFlipper>(R.id.sfContent)!!
    private val tvLoadingMessage get() = findViewById<TextView>(R.id.tvLoadingMessage)!!
    private var inviteCode : String? = null
    /**
     * Evaluated on its first read, so currentInviteCode returns whatever inviteCode held at that
     * moment.
     */
    private val inviteCodeProvider by lazy { inviteCode }

    override fun createPresenter(): SharingInvitePresenter {
        return SharingInvitePresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.url_referrer_activity
    }

    override fun currentInviteCode(): String? {
        return inviteCodeProvider
    }

    override fun openSharedAlbum(sharedAlbumKey: String?, sharedAlbumName: String?) {
        if (sharedAlbumKey != null && sharedAlbumName != null) {
            // Builds a back stack of MainActivity then GalleryActivity, so backing out of the
            // album returns to the main screen; without both album values the front door opens
            // instead.
            TaskStackBuilder.create(this)
                    .addNextIntent(MainActivity.newIntent(this, 1))
                    .addNextIntent(GalleryActivity.createIntent(this, sharedAlbumKey, sharedAlbumName))
                    .startActivities()
        }
        else {
            startActivity(FrontDoorActivity.createIntent(this))
        }
        finish()
    }

    override fun showError(e: Throwable) {
        InviteViewHelper.handleError(this, e, inviteCode, presenter)
    }

    override fun showLoading() {
        sfContent.setDisplayedChild(SAFE_FLIPPER_POSITION_LOADING)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Every early exit calls super.onCreate before finish, because an Activity must call
        // through to it.
        if (intent == null) {
            super.onCreate(savedInstanceState)
            finish()
            return
        }

        val data = intent.data
        val pathSegments = data?.pathSegments

        // A link with no path segments is dropped here, before any logging or link handling.
        if (data == null || pathSegments == null || pathSegments.isEmpty()) {
            super.onCreate(savedInstanceState)
            finish()
            return
        }

        Logs.trace("received $data : $pathSegments")

        // Runs for any link with a path, including links later rejected for an unknown scheme.
        InviteLinkHandler.onLinkOpened(this)

        // https links on the short-link host use parseShortLink, and other https hosts use
        // parseWebLink; the app's own scheme uses parseSharedAlbumLink, and any other scheme
        // finishes. A path that fails its pattern yields null.
        val inviteCode = when (data.scheme) {
            "https" -> if (data.host == "invite.example") parseShortLink(data) else parseWebLink(data)
            getString(R.string.app_scheme) -> parseSharedAlbumLink(data)
            else -> {
                super.onCreate(savedInstanceState)
                finish()
                return
            }
        }
        this.inviteCode = inviteCode
        val app = App

        // With no saved PIN hash and no user id, the invite is saved as pending and passed on, and
        // a null code is sent as an empty string, which the public handler turns into a front door
        // redirect. This check comes before the blank check below.
        if (app.morpheusConfig.getLastSavedPinHash().isEmpty() && app.accountStore.getUserId().isEmpty()) {
            InviteLinkHandler.savePendingInvite(this,this.inviteCode)

            startActivity(PublicSharingInviteHandlerActivity.createIntent(this, this.inviteCode.orEmpty()))
            super.onCreate(savedInstanceState)
            finish()
            return
        }

        if (inviteCode.isNullOrBlank()) {
            super.onCreate(savedInstanceState)
            redirectToFrontDoor()
            return
        }

        // The opened event is tracked only when InviteChecker.check returns true.
        val isUserSubscribedTopic = InviteChecker.check(this.inviteCode, this)
        if (isUserSubscribedTopic) {
            app.analytics().track(AnalyticsEvents.SHARING_INVITE_OPENED)
        }
        super.onCreate(savedInstanceState)
        sfContent.setDisplayedChild(SAFE_FLIPPER_POSITION_LOADING)
        tvLoadingMessage.setText(R.string.sharing_invite_code_verification_dialog_message)
    }


    override fun onResumeUnlocked() {
        super.onResumeUnlocked()
        this.inviteCode?.let {
            presenter.verifyInviteCode(it)
        }

    }

    private fun redirectToFrontDoor() {
        InviteViewHelper.openFrontDoor(this)
    }

    // Reads the invite code from a link in the app's own scheme
    private fun parseSharedAlbumLink(uri: Uri): String? {
        if (!PatternMatcher(getString(R.string.shared_album_path_pattern_scheme_link), PatternMatcher.PATTERN_SIMPLE_GLOB).match(uri.path)) {
            return null
        }

        // getOrNull returns null when the path has fewer than two segments; for segments ["s",
        // "abc"] the code is "abc".
        return uri.pathSegments.getOrNull(1)
    }

    // Reads the invite code from the second path segment of a short link
    private fun parseShortLink(uri: Uri): String? {
        if (!PatternMatcher(getString(R.string.shared_album_path_pattern_short_link), PatternMatcher.PATTERN_SIMPLE_GLOB).match(uri.path)) {
            return null
        }

        return uri.pathSegments.getOrNull(1)
    }

    // Reads the invite code from the "code" query parameter of a web link
    private fun parseWebLink(uri: Uri): String? {
        if (!PatternMatcher(getString(R.string.shared_album_path_pattern_web_link), PatternMatcher.PATTERN_SIMPLE_GLOB).match(uri.path)) {
            return null
        }

        // Null when the link carries no code query parameter.
        return uri.getQueryParameter("code")
    }

    companion object {
        private const val SAFE_FLIPPER_POSITION_LOADING = 0
    }
}
