/*
 * Shows a bottom sheet for sharing media and implements the ShareMediaView methods that fill it.
 * newInstance stores only the media ids in the arguments, and the presenter receives them when it
 * is created. showMediaFiles fills up to two thumbnails. showShareTargets hides the preparing text
 * and progress and shows a four-column grid of share targets, with a copy-link entry first and a
 * more entry last. viewBinding and sheetDialog are set only in onCreateDialog, so the view methods
 * need it to have run first.
 */
package unnamed

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.extensions.setDelayedClickListener
import com.galtetor.app.rewrite.redesign.gallery.PvGalleryActivity
import com.galtetor.core.rewrite.media.model.MediaFile

class ShareSheetFragment : BaseMvpDialogFragment<ShareMediaView, MediaSharePresenter2>(), ShareMediaView {

    init {
        // Retaining the instance keeps this fragment object, and so its fields, across
        // configuration changes.
        setRetainInstance(true)
    }

    lateinit var viewBinding: ShareSheetBinding
    /**
     * Lazy, so the arguments are read on first use, after newInstance has set them. Missing
     * arguments give an empty list.
     */
    private val mediaIds by lazy { readMediaIds() }

    override fun newPresenter(): MediaSharePresenter2 {
        return MediaSharePresenter2(
                mediaIds,
                App.settings.albumRepository,
                App.settings.mediaDownloadManager,
                ShareManager(requireActivity(), App.analytics()),
                App.analytics()
        )
    }

    override fun close() {
        dismiss()
    }

    /**
     * The first file fills the main thumbnail. A second file also shows the secondary frame, fewer
     * than two hide it, and files after the second are not shown.
     */
    override fun showMediaFiles(mediaFiles: List<MediaFile>) {
        if (!mediaFiles.isEmpty()) {
            MediaImageLoader.loadThumbnail(requireContext(), mediaFiles.first(), viewBinding.thumbnail)
        }
        if (mediaFiles.size > 1) {
            ViewUtils.show(viewBinding.thumbnailSecondaryFrame)
            MediaImageLoader.loadThumbnail(requireContext(), mediaFiles[1], viewBinding.thumbnailSecondary)
        } else {
            ViewUtils.hide(viewBinding.thumbnailSecondaryFrame)
        }
    }

    override fun showShareTargets(link: String, appInfo: List<AppInfo>) {
        val appInfoWithCopy = appInfo.toMutableList()

        // With three apps from the presenter, the grid holds copy, the three apps, then more.
        val copyApp = AppInfo("copy", getString(R.string.copy_link), 100,
                requireContext().getDrawableCompat(R.drawable.ic_link_chain)!!)
        appInfoWithCopy.add(0, copyApp)
        val moreApp = AppInfo("more", getString(R.string.more), -1,
                requireContext().getDrawableCompat(R.drawable.ic_more_horizontal_orange)!!)
        appInfoWithCopy.add(moreApp)

        val adapter = ItemListAdapter2(requireContext(), object : AppInfoListener {
            override fun onAppInfo(appInfo: AppInfo) {
                // The action runs 100 ms after the tap through the root view. The ids "more" and
                // "copy" belong to the two added entries, and any other id shares to that app.
                viewBinding.root.postDelayed({
                    if (appInfo.id == "more") {
                        presenter.shareMore(link)
                    } else if (appInfo.id == "copy") {
                        presenter.copyLink(link)
                    } else {
                        presenter.shareToApp(link, appInfo)
                    }
                }, 100)
            }

        })
        adapter.setItems(appInfoWithCopy)
        // A new grid and adapter are set on each call, replacing any earlier list.
        viewBinding.appShareRecycler.layoutManager = GridLayoutManager(requireContext(), 4)
        viewBinding.appShareRecycler.adapter = adapter
        ViewUtils.hide(viewBinding.textPreparing)
        ViewUtils.hide(viewBinding.progress)
        ViewUtils.show(viewBinding.appShareRecycler)
    }

    override fun dismissLoading() {
        // Reports a failed export with an alert that closes on OK.
        AlertDialogBuilder(requireContext())
                .setTitle(R.string.exporting_media_failed_heading)
                .setMessage(R.string.exporting_media_failed_body)
                .setPositiveButton(R.string.ok, null).createAndShowSafely()
    }

    override fun showLinkCopied() {
        (activity as? PvGalleryActivity)?.showMessage(getString(R.string.link_copied))
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        viewBinding = ShareSheetBinding.inflate(layoutInflater)
        viewBinding.buttonClose.setDelayedClickListener {
            dismiss()
        }
        val dialog = OverlayBottomSheetDialog(requireContext())
        dialog.setContentView(viewBinding.root)
        sheetDialog = dialog
        return dialog
    }

    /** The link, copied to the clipboard. */
    override fun showMessage(text: String) {
        // With no attached context the clipboard lookup gives null and the copy is skipped.
        val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        val clip = ClipData.newPlainText(context?.getString(R.string.app_name) ?: "", text)
        clipboard?.setPrimaryClip(clip)
    }

    private fun readMediaIds(): List<String> {
        return arguments?.getStringArray(MEDIA_FILE_IDS)?.toList() ?: emptyList()
    }

    lateinit var sheetDialog: BottomSheetDialog

    companion object {
        /**
         * Only the ids of the given files are stored, in order, so the sheet can be rebuilt from
         * its arguments.
         */
        fun newInstance(mediaFiles: List<MediaFile>): ShareSheetFragment {
            return ShareSheetFragment().apply {
                arguments = Bundle().apply {
                    putStringArray(MEDIA_FILE_IDS, mediaFiles.map { it.id }.toTypedArray())
                }
            }
        }

        private const val MEDIA_FILE_IDS = "MEDIA_FILE_IDS"
    }
}
