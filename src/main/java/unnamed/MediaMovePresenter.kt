/*
 * Presenter for the selection actions on an album screen: move, copy, share, send to another app
 * and remove. Call attach first, with a view that is also a PrivateActivity. It keeps the
 * activity, builds the share and link helpers, and starts Rx loads of the shared vault albums and
 * the move-target albums, running on background schedulers and delivered on the main thread. Each
 * action is gated by a selectionState flag and then goes through requireFiles, which runs the
 * action at once or after a fetch with a progress dialog. release drops every view reference and
 * clears the subscriptions, so attach can run again.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.view.ActionMode
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import com.galtetor.app.safesend.SafeSendActivity
import com.galtetor.core.manifests.storage.base.DuplicateAlbumNameException
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.CancellationException

class MediaMovePresenter(
    private val manifestId: String,
    private val albumId: String,
    private val actionSource: String,
    private val manifestRepository: ManifestRepository2 = App.session.mediaManifests,
    private val analytics: Analytics = App.appConfig,
    private val accountManifest: Single<AccountManager2> =
        App.accountStore.accountManifests.manifestV2Single()
) {

    companion object {

        /**
         * Returns a TrashAlbumAction when canTrash accepts this manifest and album, telling it
         * whether the manifest is the FAKE one; otherwise it returns plain SelectionActions.
         * showRemoveDialog uses the result for its dialog, its processing and its toast text.
         */
        fun createAction(manifest: Single<MediaManifest>,
                         manifestId: String, albumId: String): SelectionAction {
            return if (TrashAlbumAction.canTrash(manifestId, albumId))
                TrashAlbumAction(manifest,
                        ManifestId.find(manifestId) == ManifestId.FAKE)
            else
                SelectionActions(manifest)
        }
    }


    private var view: MediaMoveView? = null

    private var activity: PrivateActivity? = null
    private var actions: ShareController? = null
    private var linker: MediaLinker? = null

    private var progressDialog: ProgressDialog? = null
    private var resultDialog: AlertDialog? = null

    /**
     * Each public action checks one of this object's visibility flags before doing anything.
     */
    val selectionState: ActionBarVisibility = FeatureFlags
    /**
     * Throws IllegalStateException during construction if the repository has no manifest for
     * manifestId.
     */
    private val manifestSingle: Single<MediaManifest> =
        checkNotNull(manifestRepository.getManifestById(manifestId))
    /**
     * Move targets for notifyViewItems. attach fills this list; folder albums go to the front and
     * other albums follow in load order.
     */
    private val pendingItems = ArrayList<Album>()

    private val disposables = CompositeDisposable()

    /**
     * Starts empty and stays empty if loading fails; it is passed to the share sheet.
     */
    private var sharedAlbums = emptyList<SharedAlbum>()

    private val pageSource = createAction(manifestSingle, manifestId, albumId)
    private val fileSource = ManifestEditor(manifestSingle)
    private val isSharedManifest = ManifestId.contains(manifestId)

    @SuppressLint("CheckResult")
    fun attach(view: MediaMoveView) {
        this.view = view
        // A view that is not a PrivateActivity is stored, but activity, actions and linker keep
        // their old values, which are null after release. The actions that need them then do
        // nothing.
        val activity = view as? PrivateActivity ?: return
        this.activity = activity

        this.actions = ShareController().apply { attachActivity(activity) }
        this.linker = MediaLinker(activity, analytics, manifestId)

        // Dismisses dialogs left over from an earlier attach, so none outlives the previous
        // activity.
        AlertDialogs.dismissSafely(progressDialog)
        progressDialog = null

        AlertDialogs.dismissSafely(resultDialog)
        resultDialog = null

        // Loads every available vault except this one and sorts them by order, lowest first. A
        // null from fromManifest makes the !! throw, which reaches onError and leaves sharedAlbums
        // empty.
        disposables.add(Observable.fromIterable(SharingPrefs.getAvailableVaults())
            .filter { id -> id != manifestId }
            .flatMap { id -> manifestRepository.getManifestById(id).toObservable() }
            .map { manifest -> SharedAlbum.fromManifest(manifest)!! }
            .toSortedList { first, second -> first.order.compareTo(second.order) }
            .subscribeOn(SchedulerProvider.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = { sharedAlbums = emptyList() }, onSuccess = { albums -> sharedAlbums = albums }))

        // Cleared so that attaching again does not add duplicate targets.
        pendingItems.clear()
        disposables.add(manifestSingle.map { m ->
            Pair(m, Optional.of(Album.albumsOf(m)))
        }.subscribeOn(SchedulerProvider.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe { (manifest, albums) ->
            for (album in albums.value ?: emptyList()) {
                // This album and the trash are never offered as move targets.
                if (album.folderId != albumId && album.folderType !== AlbumKey.TRASH) {
                    pendingItems.add(album)

                    // Each accepted album gets a subscription that adds a thumbnail (the first
                    // blob info of the file record) for each media id it emits.
                    disposables.add(album.newMediaObservable
                        .map { id -> (manifest.getRecordById<FieldRecord>(id) as FileRecord).getFirstBlobInfo() }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(SchedulerProvider.io())
                        .subscribe { thumb -> album.addMedia(thumb) })
                }
            }
        })

        // Folder records are inserted at index 0, so they come ahead of the albums added above.
        manifestSingle.flatMapObservable { m ->
            m.records().observeOn(SchedulerProvider.io())
        }.ofType(FolderRecord::class.java)
            .map { Album.loadAlbum(it) }
            .subscribeOn(SchedulerProvider.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { pendingItems.add(0, it) }.let(disposables::add)
    }

    /**
     * Only clears state. Running tasks are cut off by disposables.clear, not finished.
     */
    fun release() {
        this@MediaMovePresenter.view = null
        activity = null
        AlertDialogs.dismissSafely(progressDialog)
        progressDialog = null

        AlertDialogs.dismissSafely(resultDialog)
        resultDialog = null

        actions?.detachActivity()
        actions = null

        linker = null

        // Cleared rather than disposed, so the screen can attach this presenter again when it
        // returns.
        disposables.clear()
    }

    /**
     * Does nothing without share visibility or a linker. The lambda passed to link finishes the
     * action mode and shows the error dialog when MediaLinker invokes it.
     */
    fun requireFilesThenRun(items: Set<DownloadTask>, actionMode: ActionMode?) {
        if (!selectionState.isShareVisible) return

        requireFiles(items) {
            linker?.link(items, albumId, actionSource) {
                actionMode?.finish()
                view?.showErrorDialog()
            }
        }
    }

    /**
     * The manifestId and albumId parameters hide the presenter's own fields and name the
     * destination, so exportMedia receives the target, not the current album.
     */
    fun copyItemsToAlbum(
        items: Set<DownloadTask>,
        manifestId: String,
        albumId: String,
        actionMode: ActionMode?,
    ) {
        if (!selectionState.isShareVisible || items.isEmpty()) return

        requireFiles(items) {
            actionMode?.finish()

            actions?.exportMedia(items, manifestId, albumId)
        }
    }

    /**
     * Each item maps to the first matching type in the order PDF, video, GIF, else photo. The
     * sorted set removes repeats, so two videos and one photo log two type names with a count of
     * 3.
     */
    fun trackMediaTypes(selectedMedia: Collection<DownloadTask>, isBasicUser: Boolean) {
        if (selectionState.isShareVisible) {
            analytics.dispatchEvent(
                AnalyticsEvents.mediaShare,
                mapOf("types" to selectedMedia.map { item ->
                    when {
                        MimeTypes.isPdf(item.mimetype()) -> MediaType3.PDF
                        MimeTypes.isVideo(item.mimetype()) -> MediaType3.VIDEO
                        MimeTypes.isGif(item.mimetype()) -> MediaType3.GIF
                        else -> MediaType3.PHOTO
                    }.toString().lowercase()
                }.toSortedSet(), "count" to selectedMedia.size))

            view?.showShareSheet(
                selectedMedia,
                sharedAlbums,
                isSharedManifest,
                isBasicUser
            )
        }
    }

    /**
     * The event only counts types SafeSendPresenter supports, but the ids of all items are passed
     * to SafeSendActivity. The event is sent even when no activity is attached.
     */
    fun shareItems(items: Set<DownloadTask>) {
        if (!selectionState.isShareVisible || items.isEmpty()) {
            return
        }

        val fileTypes = items.filter { fileType -> SafeSendPresenter.isSupported(fileType.mimetype()) }

        analytics.dispatchEvent(
            AnalyticsEvents.expireMediaShare,
            mapOf("types" to fileTypes.map { item ->
                when {
                    MimeTypes.isPdf(item.mimetype()) -> MediaType3.PDF
                    MimeTypes.isVideo(item.mimetype()) -> MediaType3.VIDEO
                    MimeTypes.isGif(item.mimetype()) -> MediaType3.GIF
                    else -> MediaType3.PHOTO
                }.toString().lowercase()
            }.toSortedSet(), "count" to fileTypes.size))

        activity?.let {
            val itemIds = items.mapTo(ArrayList()) { item -> item.id }

            requireFiles(items) {
                it.startActivity(SafeSendActivity.createIntent(it, itemIds))
            }
        }
    }

    /**
     * blockingGet blocks the thread that runs the callback until the account manifest arrives.
     * Accounts without a paid plan are passed as basic to shareMedia.
     */
    fun sendToApp(appInfo: AppInfo3, items: Set<DownloadTask>) {
        if (!selectionState.isShareVisible) {
            return
        }

        requireFiles(items) {
            val account = accountManifest.blockingGet()

            actions?.shareMedia(appInfo, items, albumId, !AccountPolicy.isPaidPlan(account))
        }
    }

    /**
     * No visibility gate here. The moved message is shown as soon as moveItems returns.
     */
    fun moveItemsToAlbum(
        items: Set<DownloadTask>,
        targetAlbum: String,
        albumName: String,
        actionMode: ActionMode?,
    ) {
        fileSource.moveItems(items, targetAlbum)
        view?.showMovedMessage(items.size, albumName)
        actionMode?.finish()
    }

    /**
     * Setting the listener straight on the positive button replaces the dialog's default
     * dismiss-on-click. The dialog therefore stays open for an invalid or duplicate name and is
     * dismissed only after a successful move.
     */
    fun showMoveDialog(items: Set<DownloadTask>, actionMode: ActionMode?) {
        val activity = this.activity ?: return

        val dialog = AlertDialogs.createInputDialog(
            activity,
            ResourceIds.newAlbumTitle,
            -1
        ) ?: return

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            // The trim removes every character up to and including space from both ends, so
            // control characters are stripped too.
            val moveTo = DialogViews.getDialogInputText(dialog).text
                .toString().trim { it <= ' ' }

            if (Album.isValidAlbumName(moveTo)) {
                // A null from createFolder becomes a DuplicateAlbumNameException, which the error
                // callback turns into the name-exists toast.
                val single = manifestSingle.map { manifest ->
                    manifest.createFolder(moveTo)
                        ?: throw DuplicateAlbumNameException(moveTo)
                }

                single.subscribeSingleTrackedWithCallbacks(
                    disposables,
                    { newFolder ->
                        // Move to new folder
                        moveItemsToAlbum(items, newFolder.id, moveTo, actionMode)
                        AlertDialogs.dismissSafely(dialog)
                    }, { throwable ->
                    when (throwable) {
                        is DuplicateAlbumNameException ->
                            Toast.makeText(
                                activity, ResourceIds.albumNameExists,
                                Toast.LENGTH_SHORT
                            ).show()
                        else ->
                            Logger.ErrorLogger.logError(
                                throwable,
                                "Could not create album for moving files"
                            )
                    }
                })
            } else {
                Toast.makeText(
                    activity,
                    ResourceIds.invalidAlbumName,
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * A determinate bar whose maximum is the item count; requireFiles writes each progress value
     * into it.
     */
    fun showProgressDialog(medialList: Collection<DownloadTask>) {
        val activity = this.activity ?: return

        progressDialog = ProgressDialog(activity).also { dialog ->
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            dialog.isIndeterminate = false
            dialog.max = medialList.size
            dialog.setTitle(ResourceIds.preparingFilesTitle)
            // If showSafely returns null, the field is cleared and the return leaves
            // showProgressDialog itself, so no cancel listener is set.
            dialog.showSafely()
                ?: run {
                    progressDialog = null // clear if showing failed
                    return
                }

            // Cancelling calls clear on every item, including those that already finished.
            dialog.setOnCancelListener {
                for (media in medialList) {
                    media.clear()
                }
            }
        }
    }

    /**
     * Besides dismissing the progress dialog, it builds the file-load error dialog and keeps it in
     * resultDialog, so attach and release can dismiss it later.
     */
    fun dismissProgress() {
        AlertDialogs.dismissSafely(progressDialog)

        progressDialog = null

        val activity = this.activity ?: return

        resultDialog = AlertDialogs.createTitleMessageDialog(
            activity,
            ResourceIds.fileLoadErrorTitle,
            ResourceIds.fileLoadErrorMessage
        )
    }

    /**
     * Passes the live list, so albums still loading may join it after this call.
     */
    fun notifyViewItems() {
        if (selectionState.isMoveVisible) {
            view?.showMoveTargets(pendingItems)
        }
    }

    /**
     * Does nothing without delete visibility, an activity or a dialog from pageSource.
     */
    fun showRemoveDialog(items: Set<DownloadTask>, actionMode: ActionMode?) {
        if (!selectionState.isDeleteVisible) return

        val activity = activity ?: return

        // pageSource.createDialog may return null, in which case the remove flow stops here.
        val dialog = pageSource.createDialog(activity, items.size) ?: return
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            .setOnClickListener {
                pageSource.processSelection(items, analytics, activity)
                // items.size is passed twice: once to pick the plural form and once as the format
                // argument. For 3 items, the plural form for 3 is formatted with 3.
                Toast.makeText(
                    activity,
                    activity.resources.getQuantityString(
                        pageSource.getSelectionTitleRes(),
                        items.size,
                        items.size
                    ),
                    Toast.LENGTH_LONG
                ).show()

                AlertDialogs.dismissSafely(dialog)
                actionMode?.finish()
            }
    }

    /**
     * Shared by every share, copy and link path. onItemsLoaded runs on the main thread only when
     * all files are present or the fetch completes.
     */
    fun requireFiles(items: Collection<DownloadTask>, onItemsLoaded: () -> Unit) {
        // Runs at once when all files are present, otherwise fetches them with a progress dialog first
        items.allFilesAvailable().subscribeSingleTracked(disposables) { available ->
            if (available) {
                onItemsLoaded()
            } else {
                showProgressDialog(items)
                items.fetchFiles().subscribeObservableTracked(
                    disposables,
                    { progress -> progressDialog?.progress = progress },
                    { error ->
                        Logger.ErrorLogger.logError(error, "requireFiles")
                        // A CancellationException skips the error dialog. Any other error replaces
                        // the progress dialog with the file-load error dialog.
                        if (error !is CancellationException) {
                            dismissProgress()
                        }
                    },
                    {
                        // On completion the progress dialog is closed before the action runs.
                        AlertDialogs.dismissSafely(progressDialog)
                        onItemsLoaded()
                    })
            }
        }
    }
}
