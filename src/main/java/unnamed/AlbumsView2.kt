package unnamed

import android.app.DialogFragment
import android.content.Context
import android.content.Intent
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.service.ImportExportService

/** The legacy home screen (MainActivity) as its presenter, MainAlbumsPresenter, drives it. */
interface AlbumsView2 {
    fun showFeedbackSheet(feedback: String?)

    fun dismissFeedbackSheet()

    fun showNpsSheet(selectedRating: Int?)

    fun dismissNpsSheet()

    fun showToastMessage()

    /** The sync status icon in the toolbar. */
    fun setStatusIconVisible(status: Boolean)

    fun setStatusIconState(state: StatusIconView.IconState)

    /** The trash badge in the toolbar. */
    fun showBadge()

    fun updateBadge(count: Int, isUnread: Boolean)

    fun openTrash(manifestId: String)

    fun setTabsVisible(status: Boolean)

    fun addFirstTab()

    fun addSecondTab()

    fun showSharingBadges()

    fun showSecondTabBadge()

    fun setToolbarTitle(title: Int)

    fun showLegacyAndroidChanges()

    fun showHubOnboarding()

    fun showUpdateReady(onFinishUpdateClicked: () -> Unit)

    fun startUpdate()

    fun loadAd(type: AdType)

    fun showAd(type: AdType)

    fun showBannerAd(type: AdType)

    fun showAdsScreen()

    fun showDialogFragment(fragment: DialogFragment, tag: String)

    fun bindImportExportService(): ImportExportService.DeleteResult

    fun <R> runWithActivity(block: (PrivateActivity) -> R): R

    /** Starts the activity the block builds (the screen's own startActivityFrom). */
    fun startActivityFrom(intent: (Context) -> Intent)
}
