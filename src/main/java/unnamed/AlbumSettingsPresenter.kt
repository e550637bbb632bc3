/*
 * Drives an album's settings screen: it loads the default media manifest on the io scheduler,
 * finds the album with albumId and pushes its options, lock state and saved-space figure to an
 * AlbumActionsView on the main thread. The loaded Album is kept in currentAlbum, and every user
 * action checks it first, so actions do nothing until the first load succeeds. After the first
 * bind, manifest events for this album trigger a fresh query and rebind. Space-saver toggling,
 * renaming, locking and password changes check premium gating or album flags before changing the
 * album and recording analytics events.
 */
package unnamed

import android.annotation.SuppressLint
import androidx.annotation.WorkerThread
import com.galtetor.app.App
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy

/**
 * Each dependency defaults to an App-wide instance, so callers can pass their own; albumId picks
 * the album looked up in the manifest.
 */
class AlbumSettingsPresenter(private val albumId: String,
                             private val manifestSingle: Single<MediaManifest> = App.session.mediaManifests().getDefaultManifest(),
                             private val accountManifest: Single<AccountManifest> = App.accountStore.accountManifests.manifest(),
                             private val spaceSaver: SpaceSaver = App.spaceSaver,
                             private val appFlavor: AppFlavor = AppBrand.getBrand()) : BasePresenter<AlbumActionsView>() {
    /**
     * Null until onManifestLoaded finds the album, and replaced on every rebind, so actions always
     * use the latest Album.
     */
    private var currentAlbum: Album? = null

    /**
     * The lookup runs off the main thread because queryAlbumSettingsData calculates sizes; the
     * result is delivered on the main thread and the subscription is kept in disposables.
     */
    override fun bindView(view: AlbumActionsView) {
        super.bindView(view)

        // Load the current media manifest; and convert to album settings data.
        manifestSingle.map(::queryAlbumSettingsData)
                .subscribeOn(SchedulerProvider.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onSuccess = { onManifestLoaded(view, it) })
                .let {
                    disposables.add(it)
                }
    }

    /**
     * A null name is ignored, and so is any call made before the album has loaded.
     */
    fun updateName(currentName: String?) {
        if (currentName == null) return

        currentAlbum?.apply {
            setName(currentName)
        }
    }

    /**
     * A locked premium feature shows the upsell instead. Otherwise the album flags choose between
     * enabling the space saver and checking whether it can be turned off.
     */
    fun toggleSpaceSaver() {
        val album = currentAlbum ?: return

        // If space saving feature is locked; exit-early.
        if (UpgradeDialogLauncher.isUpgradeRequired(accountManifest,
                        PremiumFeature2.SPACE_SAVER,
                        appFlavor)) {
            currentView()?.showFeatureUpsell(PremiumFeature2.SPACE_SAVER)
            return
        }

        // The space saver is enabled unless the album is locked and the space saver is already on;
        // only that combination leads to the size check below.
        if (!album.isLocked || !spaceSaver.isEnabled) {
            // Enable space saver
            spaceSaver.setSpaceSaverEnabled(true)
            currentView()?.setRefreshing(true)
            App.appConfig.track(AnalyticsEvents.ssEnabledFolder)
            albumSize(album).subscribeTracked(disposables) {
                currentView()?.showSpaceSaved(it)
            }
        } else {
            // Before disabling, the saved size is calculated on the io scheduler; onSizeLoaded or
            // onSizeError clears the in-progress state.
            currentView()?.setToggleInProgress(true)
            Single.fromCallable { spaceSaver.calculateSavedSize(album) }
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onError = {
                        onSizeError(it)
                    }, onSuccess = {
                        onSizeLoaded(it)
                    }).let { disposables.add(it) }
        }
    }

    /**
     * A positive size, such as 1024, shows the insufficient-space prompt tagged "album_settings";
     * zero or a negative size turns the space saver off right away.
     */
    private fun onSizeLoaded(size: Long) {
        currentView()?.setToggleInProgress(false)
        if (size > 0L) {
            currentView()?.showInsufficientSpace(size, "album_settings")
        } else {
            disableSpaceSaver()
        }
    }

    /**
     * Only the progress indicator is reset; the error is not shown or logged.
     */
    private fun onSizeError(error: Throwable) {
        currentView()?.setToggleInProgress(false)
    }

    @SuppressLint("CheckResult")
    fun disableSpaceSaver() {
        val album = currentAlbum ?: return

        album.setPasswordProtected(false)
        currentView()?.let {
            it.setRefreshing(false)
            it.showSpaceSaved(0L)
        }

        App.appConfig.track(AnalyticsEvents.ssDisabledFolder)

        manifestSingle.map { spaceSaver.restoreAllMedia(it) }
                .subscribeOn(SchedulerProvider.computation())
                .subscribeBy(onError = {
                    ErrorLogger.e(it)
                })
    }

    /**
     * An invalid name only hides the progress. A valid name is checked against folders already in
     * the manifest before the album is renamed.
     */
    fun onRenameClicked(newName: String, dismiss: () -> Unit) {
        val album = currentAlbum ?: return

        if (!Album.isValidAlbumName(newName)) {
            currentView()?.hideProgress()
            return
        }

        // Check to see if folder name already exists in media manifest.
        manifestSingle.map { hasManifestWithName(newName, it) }
        .subscribeTracked(disposables) {
            // False means no folder has this name, so the dialog is dismissed, the album renamed
            // and the view closed. A name clash calls showAlbumDeleted.
            if (!it) {
                dismiss.invoke()

                // Update the album name.
                currentAlbum?.setName(newName)

                // Request the view to close itself.
                currentView()?.closeView()

                // Albums that have a folderType send its key as "special_type" with the rename
                // event.
                val specialType = album.folderType
                if (specialType == null) {
                    App.appConfig.track(AnalyticsEvents.albumRename)
                } else {
                    App.appConfig.track(AnalyticsEvents.albumRename, Pair("special_type", specialType.key))
                }
            } else {
                currentView()?.showAlbumDeleted()
            }
        }
    }

    /**
     * Trash albums are ignored. An album with a password opens the share view; any other album
     * needs the folder-lock feature or gets the upsell.
     */
    fun onLockClicked() {
        val album = currentAlbum ?: return

        if (!album.isNotTrash) return

        if (album.isLockedWithPassword) {
            currentView()?.showAlbumShare(album)
        } else {
            if (UpgradeDialogLauncher.isUpgradeRequired(accountManifest, PremiumFeature2.FOLDER_LOCK, appFlavor)) {
                currentView()?.showFeatureUpsell(PremiumFeature2.FOLDER_LOCK)
            } else {
                currentView()?.showAlbumRename(album)
            }
        }
    }

    /**
     * Albums that cannot move show a sync error instead of the password prompt.
     */
    fun onPasswordClicked() {
        val album = currentAlbum ?: return

        if (!album.canMove) {
            currentView()?.showSyncError()
            return
        }

        currentView()?.showAlbumPasswordPrompt(album.folderId)
    }

    fun submitPassword(password: String, dismiss: () -> Unit) {
        val album = currentAlbum ?: return

        // An empty password keeps the dialog open and shows loading; only a non-empty password is
        // saved.
        if (password.isEmpty()) {
            currentView()?.showLoading()
        } else {
            dismiss.invoke()
            album.setPassword(password)
        }
    }

    fun verifyPassword(input: String, dismiss: () -> Unit, resetInput: () -> Unit) {
        val album = currentAlbum ?: return

        // A correct input clears the password by setting it to null; a wrong one lets the caller
        // clear the field.
        if (album.unlock(input)) {
            album.setPassword(null)
            dismiss.invoke()
        } else {
            resetInput.invoke()
        }
    }

    fun onEditClicked() {
        val album = currentAlbum ?: return

        if (album.isDeletable) {
            currentView()?.showAlbumDetails(album)
        }
    }

    /**
     * The callable marks the album password-protected, starts the space-save completable, and then
     * returns the album's saved size.
     */
    private fun albumSize(album: Album): Single<Long> {
        return Single.fromCallable {
            album.setPasswordProtected(true)

            // Start saving space inside album.
            spaceSaver.spaceSaveCompletable(manifestSingle).subscribe()

            // Calculate the saved size of the album.
            spaceSaver.calculateSavedSize(album)
        }
    }

    /**
     * The size calculations run here, which is why callers reach this through io schedulers.
     */
    @WorkerThread
    private fun queryAlbumSettingsData(mediaManifest: MediaManifest): OptionalField<AlbumSettingsData> {
        // An album that is not in the manifest yields an empty result, which the view shows as its
        // empty state.
        val album = Album.findAlbum(mediaManifest, albumId) ?: return OptionalField.empty()
        val savedSize = spaceSaver.calculateSavedSize(album)
        val spaceUsed = spaceSaver.albumSavedSize(album)
        return OptionalField.of(AlbumSettingsData(mediaManifest, album, savedSize, spaceUsed))
    }

    private fun onManifestLoaded(view: AlbumActionsView, settings: OptionalField<AlbumSettingsData>) {
        val safeSettings = settings.orNull()
        if (safeSettings == null) {
            view.showEmptyState()
            return
        }

        // Must be set before bindAlbumSettings, which returns early while currentAlbum is null.
        currentAlbum = safeSettings.album

        bindAlbumSettings(view, safeSettings)

        // Rebind whenever this album changes in the manifest.
        safeSettings.mediaManifest.eventsFlowable
                .observeOn(SchedulerProvider.io())
                .filter { changed -> changed.record.id == albumId }
                .map { queryAlbumSettingsData(safeSettings.mediaManifest) }
                .subscribeTracked(disposables) {
                    val currentSettings = it.orNull()
                    if (currentSettings == null) {
                        view.showEmptyState()
                    } else {
                        currentAlbum = currentSettings.album
                        bindAlbumSettings(view, currentSettings)
                    }
                }
    }

    /**
     * Reads currentAlbum, not data.album; callers update it first.
     */
    private fun bindAlbumSettings(view: AlbumActionsView, data: AlbumSettingsData) {
        val album = currentAlbum ?: return

        view.showAlbumOptions(album)

        if (album.hasCover()) {
            view.showAlbumMessage(ResourceIds.albumCoverMessage, album)
        } else {
            view.showAlbumMessage(ResourceIds.albumDefaultMessage, album)
        }

        // Bind album password protection status.
        view.setSyncStatus(album.isLockedWithPassword)

        // Bind space saver state.
        view.setRefreshing(album.isLocked && spaceSaver.isEnabled)
        // The saved size shows only when the album is locked and the space saver is on. For a
        // locked album with the saver off, the view shows 0.
        view.showSpaceSaved(if (album.isLocked && spaceSaver.isEnabled) data.spaceSaved else 0L)
    }

    fun trackHelpClicked() {
        App.appConfig.track(AnalyticsEvents.albumSettingsView)
    }

    /**
     * True when the manifest already has a folder with this name.
     */
    private fun hasManifestWithName(name: String, manifest: MediaManifest): Boolean {
        return manifest.findFolder(name) != null
    }
}
