/*
 * Shows the onboarding import screen, where the user grants gallery access and sees the albums
 * available to import. The ImportPresenter makes the decisions and calls back through the
 * ImportView methods to switch the screen between loader, album list and message states. onCreate
 * must run before any of those callbacks, because it sets up the lateinit binding and adapter that
 * they use. Window insets are applied as padding to the root, app bar, list and bottom panel.
 */
package com.galtetor.app.rewrite.redesign.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.galtetor.app.App
import unnamed.ActivityImportBinding
import unnamed.Album
import unnamed.AlbumsAdapter
import unnamed.BaseMvpActivity
import unnamed.DeviceUtils
import unnamed.ImportPresenter
import unnamed.ImportScreen
import unnamed.ImportView
import unnamed.PermissionHelper
import unnamed.R
import unnamed.Screen
import unnamed.ThemeMode
import unnamed.applyPadding
import unnamed.hide
import unnamed.setVisible
import unnamed.setVisibleOrGone
import unnamed.show

class PvOnboardingImportActivity : BaseMvpActivity<ImportView, ImportPresenter>(), ImportView {

    /**
     * Fixed to false for this screen, whatever the presenter does.
     */
    override val selectionEnabled: Boolean
        get() = false

    private lateinit var viewBinding: ActivityImportBinding
    private lateinit var albumsAdapter: AlbumsAdapter

    /**
     * For an ImportScreen target, the divider and bottom background are passed as shared elements
     * under the names "divider" and "background". Any other target uses the base class options.
     * This reads viewBinding, so it needs onCreate to have run first.
     */
    override fun makeTransitionOptions(target: Screen): Bundle? {
        if (target is ImportScreen) {
            return ActivityOptionsCompat.makeSceneTransitionAnimation(
                this,
                Pair(viewBinding.divider, "divider"),
                Pair(viewBinding.bottomBackground, "background")
            ).toBundle()
        }

        return super.makeTransitionOptions(target)
    }

    override fun createPresenter(): ImportPresenter {
        // The presenter's collaborators all come from App-level components. Only PermissionHelper
        // is given this activity.
        val app = App
        return ImportPresenter(
            schedulers = app.core().schedulers(),
            importer = app.importComponent().importer(),
            analyticsManager = app.analytics(),
            privateFilesDao = app.storage().privateFilesDao(),
            importSource = importSource(),
            permissionHelper = PermissionHelper(this, app.analytics())
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs after super.onCreate but before the layout is inflated below.
        applyThemeMode(ThemeMode.Type.INHERIT_THEME, ThemeMode.Type.DARK)
        viewBinding = ActivityImportBinding.inflate(layoutInflater);
        setContentView(viewBinding.root)
        setToolbar(viewBinding.toolbar)
        // The adapter is given the presenter. It must exist before showAlbums can call setAlbums.
        albumsAdapter = AlbumsAdapter(presenter())
        viewBinding.recycler.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = albumsAdapter
        }
        viewBinding.requestAccessButton.setOnClickListener {
            presenter().onRequestAccessClicked(this)
        }
        // Both strings are format strings that take the product name as their argument.
        viewBinding.importTitle.text = getString(R.string.photovault_import_title,
            getString(R.string.photovault_full_product_name))
        viewBinding.emptyPermissionMessage.text = getString(R.string.photovault_allow_gallery_access_title,
            getString(R.string.photovault_full_product_name))
        viewBinding.manageSelectedButton.setOnClickListener {
            presenter().onManageSelectedClicked()
        }

        // Pads the content so it stays clear of the system bars and display cutout
        ViewCompat.setOnApplyWindowInsetsListener(viewBinding.root) { _, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.e() or WindowInsetsCompat.Type.a())
            // Left and right insets go on the root, and the top inset goes on the app bar. Each
            // call sets padding to an absolute value instead of adding to it, so repeated inset
            // dispatches don't pile up.
            viewBinding.root.applyPadding(left = bars.left, right = bars.right)
            viewBinding.appBar.setPadding(viewBinding.appBar.paddingLeft, bars.top,
                viewBinding.appBar.paddingRight, viewBinding.appBar.paddingBottom)
            // The bottom inset plus 16dp keeps the last item clear of the navigation bar. For
            // example, a 48px inset with 16dp = 32px gives 80px of bottom padding.
            viewBinding.recycler.setPadding(viewBinding.recycler.paddingLeft, viewBinding.recycler.paddingTop,
                viewBinding.recycler.paddingRight, bars.bottom + resources.getDimensionPixelSize(R.dimen.material_16dp))
            viewBinding.bottomBackground.setPadding(viewBinding.bottomBackground.paddingLeft, viewBinding.bottomBackground.paddingTop,
                viewBinding.bottomBackground.paddingRight, bars.bottom + resources.getDimensionPixelSize(R.dimen.import_permissions_screen_padding_bottom))
            // Returning CONSUMED stops these insets from being passed on to child views.
            WindowInsetsCompat.CONSUMED
        }
    }

    /**
     * Only the list stays visible; both messages and the loader are hidden.
     */
    override fun showAlbums(albums: List<Album>) {
        viewBinding.galleryEmptyMessage.hide()
        viewBinding.emptyPermissionMessage.hide()
        viewBinding.recycler.show()
        viewBinding.loader.hide()
        albumsAdapter.setAlbums(albums)
    }

    override fun showLoader() {
        viewBinding.galleryEmptyMessage.hide()
        viewBinding.emptyPermissionMessage.hide()
        viewBinding.recycler.hide()
        viewBinding.loader.show()
    }

    /**
     * When true, the permission message is shown; when false, the empty-gallery message is shown.
     * The list and loader are hidden either way.
     */
    override fun showGalleryState(showMediaStoreAccess: Boolean) {
        viewBinding.galleryEmptyMessage.setVisible(!showMediaStoreAccess)
        viewBinding.emptyPermissionMessage.setVisible(showMediaStoreAccess)
        viewBinding.recycler.hide()
        viewBinding.loader.hide()
    }

    /**
     * The mapping is the reverse of showGalleryState: withVideos true shows the empty-gallery
     * message.
     */
    override fun showPermissionState(withVideos: Boolean) {
        viewBinding.galleryEmptyMessage.setVisible(withVideos)
        viewBinding.emptyPermissionMessage.setVisible(!withVideos)
        viewBinding.recycler.hide()
        viewBinding.loader.hide()
    }

    /**
     * On non-tablet devices the banner is always gone, whatever the value of visible.
     */
    override fun setManageBannerVisible(visible: Boolean) {
        if (DeviceUtils.isTablet()) {
            viewBinding.manageSelectedPermissionBanner.setVisibleOrGone(visible)
        } else {
            viewBinding.manageSelectedPermissionBanner.visibility = View.GONE
        }
    }

    companion object Companion {
        /**
         * The intent carries no extras.
         */
        fun createIntent(context: Context) = Intent(context, PvOnboardingImportActivity::class.java)
    }
}
