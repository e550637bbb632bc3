/*
 * Drives the rewrite main screen from the view it is attached to. attachView subscribes to the
 * album list, the account, the sync state, import tasks, ad setup and the survey check, keeping
 * all of them in disposables, and pushes each result into the view. The click handlers mostly
 * forward to view methods or repositories, while trashCount, syncMode, rating and feedback carry
 * state between the streams and the survey dialogs. The survey runs as a rating, then either a
 * review request or a feedback sheet, then sending the score.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import androidx.core.content.edit
import com.galtetor.core.rewrite.import_.ImportFile
import com.galtetor.core.rewrite.importexport.ImportExportController
import com.galtetor.core.utilities.FileUtils
import io.reactivex.Single

/**
 * The rewrite main screen: the vault's albums (locked ones open with their password), new albums,
 * imports from the camera or the device's gallery, the trash and sync icons, the import tutorial,
 * the NPS survey and ads.
 */
class RewritePresenter(
    private val context: Context,
    private val albumRepository: AlbumRepository4,
    private val albumPasswords: AlbumLockManager,
    private val importExportManager: ImportExportController,
    private val mediaObserver: MediaObserver,
    private val accountManifest: Single<AccountManager2>,
    private val adsManager: AdsManager,
    private val npsManager: NpsSurveyManager,
    private val analytics: AnalyticsDispatcher,
    private val preferences: SharedPreferences
) : BasePresenter<RewriteView>(), com.galtetor.app.rewrite.main.AlbumsAdapter.Listener, AlbumHint.Listener {

    /**
     * The last trash count from the sync state stream, shown by the trash dialog when the account
     * lacks the trash feature; it stays 0 until the first emission.
     */
    private var trashCount = 0
    /**
     * Set from the account's sync setting. Each sync state emission reads whatever value is held
     * at that moment, so it reads ON until the account arrives.
     */
    private var syncMode = SyncMode.ON
    /**
     * Kept across the rating and feedback dialogs so that reopening either one shows what was
     * chosen or typed.
     */
    private var rating: Int? = null
    private var feedback: String? = null

    override fun attachView(view: RewriteView) {
        super.attachView(view)
        view.observeMediaChanges()
        if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) view.hideCameraFab()
        if (AppPreferences2.isWelcomeDialogRequired(context)) view.showFreePremiumStartedDialog()
        // Each emission of the album list shows the import tutorial again until
        // onTutorialStepDismissed stores its flag.
        albumRepository.observeAlbums(albumRepository.vaultType2).subscribeTracked(disposables) { albums ->
            if (albums.isEmpty()) view.showEmptyState() else view.showAlbums(albums.toMutableList())
            if (!preferences.getBoolean(KEY_IMPORT_TUTORIAL_DONE, false)) view.showTutorialStep(TutorialStep.IMPORT_TUTORIAL)
        }
        accountManifest.subscribeTracked(disposables) { account ->
            syncMode = if (account.settingsRecord.isSyncEnabled) SyncMode.ON else SyncMode.OFF
        }
        albumRepository.observeSyncState().subscribeTracked(disposables) { stats ->
            trashCount = stats.trashCount
            view.updateTrashBadge(stats.trashCount, false)
            // Pending downloads are always passed as 0 here, so only local-only files count as
            // waiting.
            view.updateSyncStatus(RewriteSyncStatus(syncMode, stats.localOnlyCount, 0))
        }
        importExportManager.observeTasks().subscribeTracked(disposables) { tasks ->
            view.onOperationStatusChanged(OperationStatus.of(tasks))
        }
        // Ad placements are checked only after the ads manager finishes initializing.
        adsManager.initializeAds().completableTracked(disposables) {
            if (adsManager.shouldShowAd(AdPlacement.ALBUMS_BANNER)) view.showBanner(AdPlacement.ALBUMS_BANNER)
            if (adsManager.shouldShowAd(AdPlacement.ALBUMS_INTERSTITIAL)) view.showNativeAd(AdPlacement.ALBUMS_INTERSTITIAL)
        }
        npsManager.checkShouldShowSurvey().subscribeTracked(disposables) { show ->
            if (show) view.showNpsRatingDialog(rating)
        }
    }

    override fun detachView() {
        view?.stopObservingMediaChanges()
        super.detachView()
    }

    override fun onAlbumClicked(album: Album2) {
        if (albumPasswords.isLocked(album)) view?.showAlbumPasswordPrompt(album) else view?.openAlbum(album)
    }

    fun openLockedAlbum(album: Album2, password: String) {
        // A correct password marks the album unlocked before opening it; a wrong one leaves it
        // locked and only shows the error.
        if (albumPasswords.checkPassword(album, password)) {
            albumPasswords.markUnlocked(album)
            view?.openAlbum(album)
        } else {
            view?.showIncorrectPassword()
        }
    }

    /** The hint records its own dismissal and the list drops its card; nothing else changes. */
    override fun onHintDismissed(hint: AlbumHint) {
    }

    fun onAddAlbumClicked() {
        view?.showCreateAlbumDialog()
    }

    fun createAlbum(name: String) {
        // The name check runs first, and creation starts only when no album has that name; for
        // example, a second album with the same name gets the exists error instead.
        albumRepository.hasAlbumNamed(name).subscribeTracked(disposables) { exists ->
            if (exists) {
                view?.showAlbumExistsError()
            } else {
                albumRepository.createAlbum(name, albumRepository.vaultType2).subscribeTracked(disposables) {}
            }
        }
    }

    fun onImportFromGalleryClicked() {
        mediaObserver.openImport()
    }

    fun onTakePhotoClicked() {
        view?.requestStoragePermission()
    }

    /** Imports a photo just taken into the vault's main album, when the device has room for it. */
    fun importFile(importFile: ImportFile) {
        if (!FileUtils.hasEnoughSpace(importFile.size)) {
            view?.showNotEnoughSpaceDialog()
            return
        }
        // This subscription is not added to disposables, so the import runs on its own and keeps
        // going after the view detaches.
        importExportManager.importItem(ImportSource.CAMERA, importFile, null, albumRepository.vaultType2).subscribeAndForget()
    }

    /** The trash needs its premium feature; without it the screen tells what is in it. */
    fun onTrashClicked() {
        // Reads the account again on each click rather than caching the premium check.
        accountManifest.subscribeTracked(disposables) { account ->
            if (account.hasFeature(PremiumFeature2.TRASH)) view?.openTrash() else view?.showTrashDialog(trashCount)
        }
    }

    fun onSyncClicked() {
        view?.openPrivateCloudSettings()
    }

    fun onAlbumSettingsClicked(album: Album2) {
        view?.openAlbumSettings(album)
    }

    fun onDeleteAlbumClicked(album: Album2) {
        view?.showTrashConfirm { albumRepository.deleteAlbum(album).completableTracked(disposables) {} }
    }

    fun onTutorialStepAction(step: TutorialStep) = onTutorialStepDismissed(step)

    fun onTutorialStepDismissed(step: TutorialStep) {
        if (step == TutorialStep.IMPORT_TUTORIAL) preferences.edit { putBoolean(KEY_IMPORT_TUTORIAL_DONE, true) }
    }

    fun onRatingSelected(rating: Int) {
        this.rating = rating
    }

    /** A promoter is asked for a store review; anyone else for a few words of feedback. */
    fun submitRating(rating: Int) {
        this.rating = rating
        view?.dismissNpsRatingDialog()
        // A promoter's score goes out right away with no feedback text. Any other rating opens the
        // feedback sheet prefilled with the earlier text, and that score is sent only from
        // submitFeedback.
        if (npsManager.promoterType(rating) == "promoter") {
            sendScore(null)
            view?.requestReview()
        } else {
            view?.showNpsFeedbackDialog(feedback)
        }
    }

    fun onFeedbackTextChanged(text: String) {
        feedback = text
    }

    /** Back from the feedback sheet returns to the rating, keeping what was typed. */
    fun onFeedbackBack(text: String?) {
        feedback = text
        view?.dismissAlbumDialog()
        view?.showNpsRatingDialog(rating)
    }

    fun submitFeedback(text: String?) {
        view?.dismissAlbumDialog()
        sendScore(text)
    }

    fun onNpsClosing() {
        npsManager.markSurveyShown()
    }

    fun onNpsDismissed() {
        view?.dismissAlbumDialog()
        view?.dismissNpsRatingDialog()
    }

    private fun sendScore(feedback: String?) {
        // The rating is copied before the callable runs, so the score sent is the one held when
        // sending started; the success message follows the analytics event.
        val score = rating
        Single.fromCallable { npsManager.buildSurveyProperties(score, feedback, "rewrite") }.subscribeTracked(disposables) {
            analytics.dispatchEvent(AnalyticsEvents.npsScore, it)
            view?.showNpsSuccessMessage()
        }
    }

    private companion object {
        const val KEY_IMPORT_TUTORIAL_DONE = "rewrite-import-tutorial-done"
    }
}
