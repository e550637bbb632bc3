/*
 * Shows an import screen with gallery, photo and video tabs, each backed by its own fragment in a
 * shared container. Tab clicks only pass the choice to the presenter, and the on-screen change
 * happens in showTab, where the tab highlight is set and the matching fragment is swapped in. Each
 * fragment is built on first use with the target album id read from the launching intent, then
 * kept in its field and reused. Back presses go to the gallery fragment first, but only while that
 * tab is current.
 */
package com.galtetor.app.rewrite.redesign.imports

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterPrivateActivity
import com.galtetor.app.rewrite.redesign.imports.gallery.PvGalleryImportFragment
import unnamed.CameraFragment
import unnamed.GalleryPresenter
import unnamed.ImportActivityBinding
import unnamed.PickerSource
import unnamed.TabContent
import unnamed.VideoImportFragment
import unnamed.ViewIds
import unnamed.setMargins

class PvImportActivity : PvBasePresenterPrivateActivity<TabContent, GalleryPresenter>(), TabContent {

    companion object {
        /**
         * Extra key shared by createIntent and the lazy targetAlbumId read, so both must use this
         * same constant.
         */
        private const val EXTRA_TARGET_ALBUM_ID = "TARGET_ALBUM_ID"

        fun createIntent(context: Context, targetAlbumId: String?): Intent {
            return Intent(context, PvImportActivity::class.java).apply {
                putExtra(EXTRA_TARGET_ALBUM_ID, targetAlbumId)
            }
        }
    }

    lateinit var viewBinding: ImportActivityBinding
    var galleryFragment: PvGalleryImportFragment? = null
    var photoFragment: CameraFragment? = null
    var videoFragment: VideoImportFragment? = null
    private var currentTab: PickerSource? = null

    /**
     * Read once on first access, then cached; it is null when the extra is absent or was put as
     * null.
     */
    val targetAlbumId: String? by lazy {
        intent?.getStringExtra(EXTRA_TARGET_ALBUM_ID)
    }

    override fun createPresenter(): GalleryPresenter = GalleryPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ImportActivityBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        // The gallery tab is highlighted before any showTab call, and no fragment is placed until
        // showTab runs.
        viewBinding.galleryTab.isSelected = true
        viewBinding.galleryTab.setOnClickListener {
            presenter.setSelectedTab(PickerSource.GALLERY)
        }
        viewBinding.photoTab.setOnClickListener {
            presenter.setSelectedTab(PickerSource.PHOTO)
        }
        viewBinding.videoTab.setOnClickListener {
            presenter.setSelectedTab(PickerSource.VIDEO)
        }

        // Status and navigation bar insets are combined, so with a top status bar and bottom
        // navigation bar the top padding equals the status bar height and the bottom padding the
        // navigation bar height.
        ViewCompat.setOnApplyWindowInsetsListener(viewBinding.root) { _, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
            // Only the horizontal margins are set; top and bottom keep their defaults
            viewBinding.root.setMargins(left = insets.left, right = insets.right)
            // The existing horizontal padding is kept, since the sides are already handled by the
            // margins above.
            viewBinding.root.setPadding(
                viewBinding.root.paddingLeft,
                insets.top,
                viewBinding.root.paddingRight,
                insets.bottom,
            )
            // Returning CONSUMED means child views do not receive these insets again.
            WindowInsetsCompat.CONSUMED
        }
    }

    override fun showTab(tab: PickerSource) {
        currentTab = tab

        viewBinding.galleryTab.isSelected = tab == PickerSource.GALLERY
        viewBinding.photoTab.isSelected = tab == PickerSource.PHOTO
        viewBinding.videoTab.isSelected = tab == PickerSource.VIDEO

        // Switching away and back reuses the cached instance, so its state stays in its field
        // while replace takes it out of the container.
        val fragment = when (tab) {
            PickerSource.GALLERY -> galleryFragment ?: PvGalleryImportFragment.newInstance(targetAlbumId).also { galleryFragment = it }
            PickerSource.PHOTO -> photoFragment ?: CameraFragment.newInstance(targetAlbumId).also { photoFragment = it }
            PickerSource.VIDEO -> videoFragment ?: VideoImportFragment.newInstance(targetAlbumId).also { videoFragment = it }
        }

        supportFragmentManager.beginTransaction()
            .replace(ViewIds.fragmentContainer, fragment)
            .commit()
    }

    override fun onBackPressed() {
        // The photo and video tabs always fall through to the default back handling.
        val handled = if (currentTab == PickerSource.GALLERY) {
            // Comparing with true makes a missing gallery fragment count as not handled.
            galleryFragment?.handleBackPressed() == true
        } else {
            false
        }

        if (!handled) {
            super.onBackPressed()
        }
    }
}
