/*
 * Loads one album's cover-picker state and applies cover edits to it. On attach,
 * queryAlbumCoverData runs on the io scheduler: it finds the album, sorts the first media of each
 * media list, and blocks for the account manifest. The result reaches the view on the main thread.
 * A missing album finishes the view and an error shows no media. A successful load stores album
 * and folderCover, which updateCover and toggleFolderCover then read and change.
 */
package unnamed

import androidx.annotation.WorkerThread
import com.galtetor.app.App
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy

class AlbumCoverPresenter(
        private val albumId: String,
        private val manifestSingle: Single<MediaManifest> =
                App.session.mediaManifests.getDefaultManifest(),
        private val accountManifest: Single<AccountManifest> =
                App.accountStore.accountManifests.manifest()
) : Presenter<AlbumCoverView>() {
    /**
     * Set only by a successful load; until then the safe calls in the cover setters below do
     * nothing.
     */
    private var album: Album? = null
    /**
     * Whether the album uses a custom cover; updateCover does nothing while it is false.
     */
    private var folderCover = false

    companion object {
        /**
         * Throws on an empty list, which runCatching in queryAlbumCoverData turns into the empty
         * fallback for the whole album.
         */
        private val firstMedia: (List<Media2>) -> Media2 = List<Media2>::first

        private val applyMediaMapper: (
                (List<Media2>) -> Media2, List<Media2>
        ) -> Media2 = { mapper, list -> mapper(list) }

        private val applyCoverMapper: (
                (MediaManifest) -> OptionalField<AccountMediaTuple<Album, List<Media2>,
                        AccountManifest>>,
                MediaManifest
        ) -> OptionalField<AccountMediaTuple<Album, List<Media2>, AccountManifest>> = { mapper, data ->
            mapper(data)
        }

        private val onLoadError: (
                AlbumCoverPresenter, AlbumCoverView, Throwable
        ) -> Unit = { presenter, view, err ->
            Logger2.e(err, "Couldn't determine list of contained media in album " +
                    presenter.albumId)

            view.showMedia(null)
        }

        private val onLoadSuccess: (
                AlbumCoverPresenter, AlbumCoverView, OptionalField<AccountMediaTuple<Album,
                List<Media2>, AccountManifest>>
        ) -> Unit = onLoadSuccess@{ presenter, view, maybeData ->
            val (album, mediaFiles, accountManifest) = maybeData.value ?: run {
                // The album is no longer in the manifest
                view.finish()

                return@onLoadSuccess
            }

            presenter.album = album
            view.setTitle(view.runInContext { album.getDisplayName(this) })

            // Needs both a stored cover and the FOLDER_ICON feature; if either is missing, the
            // switch is unchecked and no item is selected.
            val folderCover = album.hasCover() &&
                    accountManifest.hasFeature(AccountFeature.FOLDER_ICON)
            presenter.folderCover = folderCover

            view.setSelectAllChecked(folderCover)

            // With folderCover off, coverKey is null, so selectItem clears the selection.
            val coverKey = if (presenter.folderCover) album.coverKey else null

            view.showMedia(mediaFiles)
            view.selectItem(newId = coverKey)
        }
    }

    @WorkerThread
    fun queryAlbumCoverData(
            mediaManifest: MediaManifest
    ): OptionalField<AccountMediaTuple<Album, List<Media2>, AccountManifest>> {
        val album = Album.findAlbum(mediaManifest, albumId)

        return if (album == null) {
            OptionalField.empty()
        } else {
            // Fall back to an empty list when the media lists can't be loaded
            val mediaFiles = runCatching {
                // Each emitted media list contributes only its first item, so three lists yield a
                // sorted list of three media.
                album.observeMediaLists()
                        .map { applyMediaMapper(firstMedia, it) }
                        .toSortedList()
                        .blockingGet()
            }.getOrNull()

            OptionalField.of(AccountMediaTuple(
                    album,
                    mediaFiles.orEmpty(),
                    accountManifest.blockingGet()
            ))
        }
    }

    override fun attachView(view: AlbumCoverView) {
        super.attachView(view)

        // The mapping blocks, so it runs on AppSchedulers.io; the callbacks touch the view, so
        // they run on the main thread.
        val dataSubscription = manifestSingle
                .map { applyCoverMapper(this::queryAlbumCoverData, it) }
                .subscribeOn(AppSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onError = { onLoadError(this, view, it) },
                        onSuccess = { onLoadSuccess(this, view, it) }
                )

        disposables.add(dataSubscription)
    }

    // Takes either a single media *or* an icon key as the new cover
    fun updateCover(position: Int, media: Media2? = null, coverKey: String? = null) {
        if (!folderCover) {
            return
        }

        when {
            // If both are passed, media wins and coverKey is ignored; each branch clears the other
            // kind of cover so only one stays set.
            media != null -> {
                album?.setCoverMedia(media)
                album?.setCoverIcon(null)
            }
            coverKey != null -> {
                album?.setCoverIcon(CoverCategory.fromCoverIcon(coverKey))
                album?.setCoverMedia(null)
            }
        }

        // Selection moves even when neither media nor coverKey was given.
        view?.selectItem(position)
    }

    fun toggleFolderCover() {
        // Blocks the calling thread until the account manifest is available.
        val folderIconAvailable = accountManifest.blockingGet()
                .hasFeature(AccountFeature.FOLDER_ICON)

        if (!folderIconAvailable) {
            return
        } else if (folderCover) {
            album?.setCoverMedia(null)
            album?.setCoverIcon(null)
            view?.selectItem()
        }

        folderCover = !folderCover

        view?.setSelectAllChecked(folderCover)
    }
}
