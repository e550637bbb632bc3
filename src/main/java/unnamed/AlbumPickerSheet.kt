/*
 * Builds two bottom sheets: an album picker listing albums with counts and covers, and a share
 * sheet that combines app targets found off the main thread with an optional shared-album row.
 * Each entry point inflates a detached layout, fills EntryAdapter lists with holders, and calls
 * showWithSheetView last. Every user callback is wrapped so that clicking also dismisses the
 * sheet. The picker dismisses before it forwards, and the share sheet forwards first and dismisses
 * after.
 */
package unnamed

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.flipboard.bottomsheet.BottomSheetLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy

object AlbumPickerSheet {

    fun showAlbumPicker(bottomsheet: BottomSheetLayout,
                        albums: List<Album>,
                        onNewAlbumClick: View.OnClickListener,
                        onAlbumClick: AlbumSelectionListener) {
        // Inflated without attaching; the sheet receives the view through showWithSheetView at the end.
        val view = bottomsheet.context.inflateLayout(LayoutIds.s0, bottomsheet, false)

        val albumAdapter = EntryAdapter<Any>()
        val albumClickListener = DismissingAlbumSelectionListener(bottomsheet, onAlbumClick)
        // Each Album row binds a title, a video/image/other summary and a thumbnail cover, and
        // gets a new click handler. Rebinding a recycled view therefore replaces the previous
        // album's listener.
        albumAdapter.register<Album>(LayoutIds.q) { album, itemView, _ ->
            itemView.getAlbumMenuTitle().text = album.displayName(itemView.context)
            itemView.getAlbumMenuStatistics().text = buildAlbumSummary(itemView.context, album)
            album.bindCover(itemView.getAlbumMenuThumb(), FileKind.THUMBNAIL)
            itemView.getAlbumMenuButton().setOnClickListener(AlbumClickHandler(albumClickListener, album))
        }
        view.findRecyclerView().apply {
            layoutManager = LinearLayoutManager(bottomsheet.context)
            adapter = albumAdapter
        }
        // The safe call skips the alpha change when the button has no start compound drawable.
        view.findNewAlbumButton().startCompoundDrawable()?.alpha = 137
        view.findNewAlbumButton().setOnClickListener {
            dismissAndClick(bottomsheet, onNewAlbumClick, it)
        }
        albumAdapter.items.addAll(albums)
        bottomsheet.showWithSheetView(view)
    }

    /** Dismisses the sheet before forwarding the selected album. */
    class DismissingAlbumSelectionListener(private val sheet: BottomSheetLayout, private val listener: AlbumSelectionListener) : AlbumSelectionListener {

        override fun onAlbumSelected(album: Album) {
            sheet.dismissSheet()
            listener.onAlbumSelected(album)
        }
    }

    /**
     * Dismisses first, then passes the clicked view on to the caller's listener.
     */
    private fun dismissAndClick(layout: BottomSheetLayout, listener: View.OnClickListener, view: View) {
        layout.dismissSheet()
        listener.onClick(view)
    }

    /**
     * Rows only ever receive the four dismissAnd wrappers below, and each wrapper calls the
     * caller's callback and then dismisses the sheet.
     */
    fun showShareSheet(bottomsheet: BottomSheetLayout,
                       selectedMedia: Collection<DownloadTask>,
                       sharedAlbums: List<SharedAlbum>?,
                       isBasicUser: Boolean,
                       safeSendAvailable: Boolean,
                       onNewSharedAlbum: () -> Unit,
                       onSafeSend: () -> Unit,
                       onShareToApp: (AppInfo3) -> Unit,
                       onShareToAlbum: (Album) -> Unit) {
        val view = bottomsheet.context.inflateLayout(LayoutIds.w4, bottomsheet, false)
        val dismissAndShareToApp: (AppInfo3) -> Unit = {
            invokeAndDismissApp(onShareToApp, bottomsheet, it)
        }
        val dismissAndShareToAlbum: (Album) -> Unit = {
            invokeAndDismissAlbum(onShareToAlbum, bottomsheet, it)
        }
        val dismissAndNewSharedAlbum: () -> Unit = {
            invokeAndDismissNewAlbum(onNewSharedAlbum, bottomsheet)
        }
        val dismissAndSafeSend: () -> Unit = {
            invokeAndDismissSafeSend(onSafeSend, bottomsheet)
        }

        // Show external apps
        val appAdapter = EntryAdapter<Any>()
        view.findAppIconRecyclerView().apply {
            layoutManager = GridLayoutManager(bottomsheet.context, 4)
            adapter = appAdapter
        }
        // The app query runs on the io scheduler and results arrive on the main thread. bindView
        // ties the subscription to the sheet layout's attachment, so late results are dropped
        // after detach.
        Observable.fromCallable { buildShareTargets(bottomsheet, selectedMedia, isBasicUser) }
                .subscribeOn(SchedulerProvider.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(com.trello.rxlifecycle3.android.RxLifecycleAndroid.bindView(bottomsheet))
                .subscribeBy(
                        onNext = {
                            populateAppTargets(safeSendAvailable, appAdapter, dismissAndSafeSend, view, dismissAndShareToApp, it)
                        }
                )

        // Shared albums
        if (sharedAlbums != null && AppBrand.brand.hasSharedAlbums() && SharingPrefs.isSharingEnabled()) {
            // The shared-album row appears only if the list is non-null, the brand has shared
            // albums and sharing is enabled. In that case the share-to-app title is hidden.
            view.findShareToAppTitle().visibility = View.GONE
            view.findSharedAlbumRecyclerView().apply {
                layoutManager = LinearLayoutManager(bottomsheet.context, LinearLayoutManager.HORIZONTAL, false)
                val sharedAlbumAdapter = EntryAdapter<Any>()
                // The first entry is always the new-shared-album action: a ClickListenerHolder
                // when the list is empty, otherwise a ButtonRowViewHolder. For example, three
                // albums give four entries.
                sharedAlbumAdapter.items.add(if (sharedAlbums.isEmpty())
                    ClickListenerHolder(dismissAndNewSharedAlbum)
                else
                    ButtonRowViewHolder(dismissAndNewSharedAlbum))
                sharedAlbumAdapter.items.addAll(sharedAlbums.map { ModelClickHolder(it, dismissAndShareToAlbum) })
                adapter = sharedAlbumAdapter
            }
        } else {
            // Without the shared-album row, both its title and its list are hidden.
            view.findAddToSharedAlbumTitle().visibility = View.GONE
            view.findSharedAlbumRecyclerView().visibility = View.GONE
        }
        bottomsheet.showWithSheetView(view)
    }

    /**
     * Called on the main thread from the subscription. The safe-send entry, when available, comes
     * before every app entry. The flipper then switches to its second child.
     */
    private fun populateAppTargets(safeSendAvailable: Boolean, appAdapter: EntryAdapter<Any>, dismissAndSafeSend: () -> Unit, view: View, dismissAndShareToApp: (AppInfo3) -> Unit, appInfoHolders: List<AppInfo3>) {
        if (safeSendAvailable) {
            appAdapter.items.add(ActionItemHolder(dismissAndSafeSend))
        }
        appAdapter.items.addAll(appInfoHolders.map { AppInfoHolder(it, dismissAndShareToApp) })
        view.findViewFlipper().displayedChild = 1
    }

    /**
     * Builds a share intent from the selected media and asks PlayStoreLauncher for the apps that
     * can launch it. This runs on the io scheduler.
     */
    private fun buildShareTargets(layout: BottomSheetLayout, collection: Collection<DownloadTask>, isBasicUser: Boolean) = PlayStoreLauncher.queryLaunchableApps(layout.context, ShareController.buildShareIntentFromMedia(collection, isBasicUser))

    private fun invokeAndDismissApp(function: (AppInfo3) -> Unit, layout: BottomSheetLayout, app: AppInfo3) {
        function(app)
        layout.dismissSheet()
    }

    private fun invokeAndDismissAlbum(function: (Album) -> Unit, layout: BottomSheetLayout, album: Album) {
        function(album)
        layout.dismissSheet()
    }

    private fun invokeAndDismissNewAlbum(function: () -> Unit, layout: BottomSheetLayout) {
        function()
        layout.dismissSheet()
    }

    private fun invokeAndDismissSafeSend(function: () -> Unit, layout: BottomSheetLayout) {
        function()
        layout.dismissSheet()
    }

    /**
     * Each count is passed both as the plural quantity and as the format argument, and the three
     * phrases fill the H2 template. For example, counts 2, 5 and 0 each produce their own phrase.
     */
    private fun buildAlbumSummary(context: Context, album: Album): String {
        val videoCount = album.videoCount
        val imageCount = album.imageCount
        val otherCount = album.otherCount
        val videoString = context.getPluralString(PluralRes.F, videoCount, videoCount)
        val imageString = context.getPluralString(PluralRes.p0, imageCount, imageCount)
        val otherString = context.getPluralString(PluralRes.m, otherCount, otherCount)
        return context.getStringFormatted(ResourceIds.H2, videoString, imageString, otherString)
    }

    /**
     * Binds one album to a row button. The click goes through the dismissing listener, so the
     * sheet closes before the caller receives the album.
     */
    private class AlbumClickHandler(private val selectionListener: DismissingAlbumSelectionListener, private val album: Album) : View.OnClickListener {

        override fun onClick(view: View) {
            selectionListener.onAlbumSelected(album)
        }
    }
}
