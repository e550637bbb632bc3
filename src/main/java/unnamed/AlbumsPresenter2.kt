/*
 * Presents the album list of one media manifest: refresh loads every album once and then follows
 * added, removed and changed folder records, handing each to the view on the main thread. Handling
 * the first load records the main album's folder id in albumPath, hides empty trash and browser
 * albums, and subscribes to each album's own streams. Camera and gallery imports do nothing until
 * that load has set albumPath, so refresh has to run first. Companion helpers take the presenter
 * as an argument, and most subscriptions are kept in disposables.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.EditText
import com.galtetor.app.App
import com.galtetor.app.camera.CameraActivity
import com.galtetor.app.imports.ImportActivity
import com.galtetor.core.manifests.storage.base.DuplicateAlbumNameException
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit
import unnamed.FolderType.BROWSER
import unnamed.FolderType.MAIN
import unnamed.FolderType.SECONDARY_MAIN
import unnamed.FolderType.SECONDARY_TRASH
import unnamed.FolderType.TRASH

class AlbumsPresenter2(
    private val manifest: Single<MediaManifest> = App.session.mediaManifests().getDefaultManifest(),
    private val manifestType: ManifestId = App.session.mediaManifests().defaultType,
    private val ratingManager: RatingPromptManager = App.session.networkClient
) : AlbumListPresenter2() {

    /**
     * Folder id of the MAIN or SECONDARY_MAIN album, set in onAlbumsLoaded; if both appear in the
     * list, the later one wins. It stays null until the first load.
     */
    private var albumPath: String? = null;

    // region Bindings - View to Presenter
    /**
     * Open the camera so the user can take a photo/video
     * to add to the Vault.
     *
     * # Preconditions
     * the device must have a camera and the main album must be known.
     */
    fun openCamera() {
        // takeIf yields null when there is no camera or no main album, so nothing is logged or
        // launched; startCameraActivity relies on this check for its albumPath!!.
        view?.takeIf {
            it.runInContext(::hasCameraFeature) && albumPath != null
        }?.apply {
            App.appConfig.logEventWithProperties(AnalyticsEvents.IMPORT_MEDIA_START, "source" to "camera", "from" to "Albums")
            launchIntent {
                startCameraActivity(this@AlbumsPresenter2, it)
            }
        }
    }

    /**
     * The returned disposable is not kept, so this one-shot reorder is not tracked in disposables.
     */
    @SuppressLint("CheckResult")
    override fun onItemMoved(item: Any, from: Int, to: Int) {
        manifest.subscribeBy {
            reorderMediaIndices(from, to, this, it)
        }
    }

    /**
     * Open a dialog box to create an album.
     */
    fun showAlbumNameDialog() {
        view?.apply {
            // The dialog hands back the typed name, its EditText and itself so the dialog can be
            // dismissed once the album exists.
            showNewAlbumDialog { albumName, text, dialog ->
                onCreateAlbumConfirmed(this@AlbumsPresenter2, albumName, text, dialog)
            }
        }
    }

    /**
     * Open the import screen to add media from the gallery to the Vault.
     *
     * # Preconditions
     * The main album is known.
     */
    fun openGallery() {
        // Without a loaded main album this is a no-op, with no analytics event.
        albumPath?.also { folderId ->
            App.appConfig.logEventWithProperties(AnalyticsEvents.IMPORT_MEDIA_START, "source" to "gallery", "from" to "Albums")
            view?.launchIntent {
                startImportActivity(this@AlbumsPresenter2, folderId, it)
            }
        }
    }

    override fun loadAlbums() {

    }

    /**
     * Resubscribe to album list changes.
     */
    override fun refresh() {
        // With no view attached, nothing is subscribed.
        if (view == null) {
            return;
        }
        // Manifest work runs on the computation scheduler and every result is observed on the
        // Android main thread, where the view is touched.
        val singleScheduler = SchedulerProvider.computation()
        val mainThread = AndroidSchedulers.mainThread()

        // One-shot snapshot: converts the whole manifest into albums and hands them to
        // onAlbumsLoaded.
        manifest
            .map(::toAlbumList)
            .subscribeOn(singleScheduler)
            .observeOn(mainThread)
            .subscribeBy(onError = Logger2.ErrorLogger::e, onSuccess = ::onAlbumsLoaded)
            .also { disposables.add(it) }

        // Each FolderRecord emitted by recordsFlowable is turned into an Album and appended to the
        // view; other record types are dropped.
        manifest
            .flatMapToFlowable({ it.recordsFlowable })
            .ofType(FolderRecord::class.java)
            .map(::toMediaItem)
            .subscribeOn(singleScheduler)
            .observeOn(mainThread)
            .subscribeBy(onNext = { i: Album -> addMediaItem(this, i) })
            .also { disposables.add(it) }

        // Removed folders arrive as records; only their id is passed on to the view's
        // onAlbumRemoved.
        manifest.flatMapToFlowable({ it.removedRecordsFlowable })
            .ofType(FolderRecord::class.java)
            .map(FolderRecord::id)
            .subscribeOn(singleScheduler)
            .observeOn(mainThread)
            .subscribeBy(onNext = { s: String -> showAlbumName(this, s) })
            .also { disposables.add(it) }

        // Events wrap records, so each is unwrapped before the FolderRecord filter; the folder id
        // is then reported through onAlbumChanged.
        manifest.flatMapToFlowable({ it.eventsFlowable })
            .map(RecordChanges::record)
            .ofType(FolderRecord::class.java)
            .map(FolderRecord::id)
            .subscribeOn(singleScheduler)
            .observeOn(mainThread)
            .subscribeBy(onNext = { s: String -> showAlbumPath(this, s) })
            .also { disposables.add(it) }
    }

    // endregion

    // region View inputs - Presenter to view
    /**
     * Show the rating prompt when it is due.
     */
    override fun onSelectionChanged() {
        // The prompt is shown only when a view is attached and the rating manager reports it is
        // due.
        if (view != null && ratingManager.isRatingDialogDue()) {
            view?.apply {
                showRatingPrompt(ratingManager)
            }
        }
    }
    // endregion

    private fun onAlbumsLoaded(albums: List<Album>) {
        // Per-load flags that decide below which built-in albums are hidden.
        val hasOnlyTrash = BatchState()
        val hasOnlyBrowser = BatchState()
        for (it in albums) {
            when (it.builtInType) {
                // Every main-type album overwrites albumPath, so the last one in the list is used.
                MAIN, SECONDARY_MAIN -> albumPath = it.folderId
                // An empty trash sets the shared flag, which hides both TRASH and SECONDARY_TRASH
                // later. A non-empty trash instead watches its title: emissions are throttled to
                // the latest per 500 ms, passed through addMediaIfInAlbum, and let through only
                // while the album's live totalCount is 0 or less, which reports it as removed.
                TRASH, SECONDARY_TRASH -> if (it.totalCount <= 0) {
                    hasOnlyTrash.isActive = true
                } else {
                    it.titleObservable
                        .throttleLast(500, TimeUnit.MILLISECONDS)
                        .map { s: String -> applyMediaIdForImport(it, s) }
                        .filter { s: String -> isEmptyAlbum(it, s) }
                        .subscribeOn(SchedulerProvider.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(onNext = { s: String -> showAlbumNameForItem(this, it, s) })
                        .also { disposables.add(it) }
                }
                // The flag is assigned, not ORed, so with several browser albums only the last one
                // decides. New-media emissions either add the album to the view or report it
                // changed.
                BROWSER -> {
                    hasOnlyBrowser.isActive = it.totalCount <= 0
                    it.newMediaObservable
                        .throttleLast(500, TimeUnit.MILLISECONDS)
                        .map { s: String -> applyMediaId(it, s) }
                        .subscribeOn(SchedulerProvider.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(onNext = { s: String -> onMoveItemResult(this, it, s) })
                        .also { disposables.add(it) }
                }
                else -> {}
            }
            // Nonempty TRASH and BROWSER albums already have their own subscription above; every
            // other type, SECONDARY_TRASH included, gets this new-media watcher.
            if (it.builtInType != TRASH && it.builtInType != BROWSER) {
                it.newMediaObservable
                    .throttleLast(500, TimeUnit.MILLISECONDS)
                    .map { s: String -> applyMediaIdForCopy(it, s) }
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onNext = { s: String -> showAlbumItem(this, it, s) })
                    .also { disposables.add(it) }
            }
        }

         // Drops the built-in albums flagged above; for example an empty TRASH with totalCount 0
         // removes both trash types from the shown list.
         albums.asSequence()
            .filterNot {
                isTrashItem(hasOnlyTrash, it)
            }
            .filterNot {
                isSecondaryTrashItem(hasOnlyTrash, it)
            }
            .filterNot {
                isBrowserItem(hasOnlyBrowser, it)
            }
            .toList()
            .let {
                view?.apply {
                    showAlbums(it)
                }
            }
        view?.apply {
            onImportExport()
        }
    }

    private companion object {

        /**
         * Reports the folder with this id as removed from this manifest type.
         */
        private fun showAlbumName(presenter: AlbumsPresenter2, name: String) {
            presenter.view?.apply {
                onAlbumRemoved(presenter.manifestType.id, name)
            }
        }

        private fun addMediaItem(presenter: AlbumsPresenter2, item: Album) {
            presenter.view?.apply {
                addAlbumItem(item)
            }
        }

        private fun showAlbumPath(presenter: AlbumsPresenter2, path: String) {
            presenter.view?.apply {
                onAlbumChanged(presenter.manifestType.id, path)
            }
        }

        /**
         * The emitted name is ignored; the album's own folderId is reported as removed.
         */
        private fun showAlbumNameForItem(presenter: AlbumsPresenter2, item: Album, name: String) {
            presenter.view?.apply {
                onAlbumRemoved(presenter.manifestType.id, item.folderId)
            }
        }

        /**
         * The emitted path is ignored; the album's folderId is reported as changed.
         */
        private fun showAlbumItem(presenter: AlbumsPresenter2, item: Album, path: String) {
            presenter.view?.apply {
                onAlbumChanged(presenter.manifestType.id, item.folderId)
            }
        }

        /**
         * Adds the album when the view's current data lacks it; if the data is present and holds
         * it, or is null, the view is told it changed instead.
         */
        private fun onMoveItemResult(presenter: AlbumsPresenter2, item: Album, path: String) {
            val data = presenter.view?.getData()
            if (data != null && !data.contains(item)) {
                presenter.view?.apply {
                    addAlbumItem(item)
                }
            } else {
                presenter.view?.apply {
                    onAlbumChanged(presenter.manifestType.id, item.folderId)
                }
            }
        }

        private fun hasCameraFeature(ctx: Context): Boolean {
            return ctx.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
        }

        private fun isTrashItem(hasOnlyTrash: BatchState, item: Album): Boolean {
            return hasOnlyTrash.isActive && item.builtInType == TRASH
        }

        private fun isSecondaryTrashItem(hasOnlyTrash: BatchState, item: Album): Boolean {
            return hasOnlyTrash.isActive && item.builtInType == SECONDARY_TRASH
        }

        private fun isBrowserItem(hasOnlyBrowser: BatchState, item: Album): Boolean {
            return hasOnlyBrowser.isActive && item.builtInType == BROWSER
        }

        /**
         * Needs albumPath to be set; openCamera checks this before calling.
         */
        private fun startCameraActivity(presenter: AlbumsPresenter2, ctx: Context): Intent {
            return CameraActivity.createIntent(ctx, presenter.manifestType.id, presenter.albumPath!!)
        }

        private fun startImportActivity(presenter: AlbumsPresenter2, folderId: String, ctx: Context): Intent {
            return ImportActivity.newPubGalleryIntent(ctx, presenter.manifestType.id, folderId)
        }

        /**
         * Records the emitted id on the album and passes it on unchanged so the stream continues;
         * the two helpers below do the same.
         */
        private fun applyMediaIdForImport(item: Album, mediaId: String) : String {
            item.addMediaIfInAlbum(mediaId)
            return mediaId
        }

        private fun applyMediaId(item: Album, mediaId: String) : String {
            item.addMediaIfInAlbum(mediaId)
            return mediaId
        }

        private fun applyMediaIdForCopy(item: Album, mediaId: String) : String {
            item.addMediaIfInAlbum(mediaId)
            return mediaId
        }

        /**
         * Ignores the emitted value and reads the album's current count.
         */
        private fun isEmptyAlbum(item: Album, s: String) : Boolean {
            return item.totalCount <= 0
        }

        private fun toMediaItem(f: FolderRecord): Album {
            return Album.loadAlbum(f)
        }

        private fun toAlbumList(m: MediaManifest): List<Album> {
            return Album.albumsOf(m)
        }

        /**
         * Confirm and create the album when the dialog box is confirmed.
         */
        private fun onCreateAlbumConfirmed(presenter: AlbumsPresenter2, albumName: String,
                text: EditText, dialog: DialogInterface) {
            // An invalid name shows an error and leaves the dialog open. A valid name creates the
            // folder through the manifest; success shows a message and closes the dialog, a
            // duplicate name shows its own message, and any other error is only logged.
            if (Album.isValidAlbumName(albumName)) {
                presenter.manifest.map { m: MediaManifest -> findAlbumByName(albumName, m) }
                    .subscribeSingleTrackedWithCallbacks(
                        presenter.disposables,
                        { f: FolderRecord -> onAlbumCreated(presenter, dialog, f) },
                        { throwable: Throwable -> onCreateAlbumError(presenter, throwable) }
                    )
            } else {
                presenter.view?.apply {
                    showMessageResource(R.string.error_title_album_name)
                }
            }
        }

        /**
         * Creates the folder; a null result from createFolder is treated as a duplicate name and
         * thrown so onCreateAlbumError can tell it apart.
         */
        private fun findAlbumByName(name: String, m: MediaManifest): FolderRecord {
            return m.createFolder(name) ?: throw DuplicateAlbumNameException(name)
        }

        /**
         * The analytics event is logged first; the message and dismissal happen only if the view
         * yields a message from its context.
         */
        private fun onAlbumCreated(presenter: AlbumsPresenter2, dialog: DialogInterface, f: FolderRecord) {
            App.appConfig.logEvent(AnalyticsEvents.addAlbum)
            presenter.view?.apply {
                runInContext {
                    ctx: Context -> getAlbumCreatedMessage(f, ctx)
                }?.also {
                    presenter.view?.apply {
                        showMessage(it)
                    }
                    dialog.dismissSafely()
                }
            }
        }

        private fun getAlbumCreatedMessage(f: FolderRecord, ctx: Context): String {
            return ctx.getString(R.string.album_created, f.name)
        }

        private fun onCreateAlbumError(presenter: AlbumsPresenter2, throwable: Throwable) {
            if (throwable is DuplicateAlbumNameException) {
                presenter.view?.apply {
                    showMessageResource(R.string.error_message_duplicate_name)
                }
            } else {
                Logger2.ErrorLogger.logError(throwable, "Could not create album for moving files")
            }
        }

        /**
         * The new order comes from the view's list, not from from and to, which serve only for the
         * early exit: the item at index 0 gets order 0, the one at index 3 gets order 3. The view
         * must therefore already show the moved order.
         */
        private fun reorderMediaIndices(from: Int, to: Int, presenter: AlbumsPresenter2,
                m: MediaManifest) {
            if (from == to || null == presenter.view) return
            val list = presenter.view!!.getData()
            // Writes happen under the manifest lock inside one transaction; the finally block ends
            // the transaction even if setOrder throws.
            synchronized(m.lock()) {
                m.beginTransaction(true, 10018)
                try {
                    list.forEachIndexed { i: Int, item: Album ->
                        item.setOrder(i.toLong())
                    }
                } finally {
                    m.endTransaction(null)
                }
            }
        }
    }
}
