/*
 * Lets the user pick albums from a list and hand them to an AlbumSelectionPresenter, acting as
 * that presenter's AlbumView. onCreate wires the toolbar, the two buttons, the AlbumsAdapter and
 * the inset handling. Clicks on the confirm button send the adapter's selected albums to the
 * presenter. The presenter drives the screen back through the overridden view methods, which
 * update the adapter, toolbar title, buttons and a masked text-entry dialog. The private click and
 * inset helpers sit in the companion as extension functions, so they can still reach the
 * activity's private binding and adapter.
 */
package com.galtetor.app.rewrite.redesign.settings.albumpasswords

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.MenuItem
import android.view.View

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterPrivateActivity

import unnamed.ActivityLockAlbumsBinding
import unnamed.AlbumItem2
import unnamed.AlbumSelectionPresenter
import unnamed.AlbumView
import unnamed.AlbumsAdapter
import unnamed.DrawableIds
import unnamed.InputDialog
import unnamed.ResourceIds
import unnamed.setMargins

class PvLockAlbumsActivity : PvBasePresenterPrivateActivity<AlbumView, AlbumSelectionPresenter>(), AlbumView {
    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, PvLockAlbumsActivity::class.java)
        }

        /**
         * The secondary button does not change the selection here; it only asks the presenter to
         * close the view.
         */
        private fun PvLockAlbumsActivity.onSetPasswordClick(view: View) {
            presenter.closeView()
        }

        private fun PvLockAlbumsActivity.onSelectedAlbumsClick(view: View) {
            // Selected adapter rows are unwrapped to their album objects. An empty selection is
            // passed on as an empty list.
            val albums = albumsAdapter.selectedItems.map { it.albumItem.album }
            presenter.requestPasswordForAlbums(albums)
        }

        private fun PvLockAlbumsActivity.applyWindowInsets(view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
            // System bars and display cutout are combined, so content stays clear of both notches
            // and bars.
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
            viewBinding.root.setMargins(left = insets.left, right = insets.right)

            viewBinding.root.updatePadding(bottom = insets.bottom)
            viewBinding.appBar.updatePadding(top = insets.top)

            // Returning CONSUMED stops these insets from being dispatched further to child views,
            // so the padding is not applied twice.
            return WindowInsetsCompat.CONSUMED
        }
    }

    /**
     * Both lateinit fields are set in onCreate. Any view callback that reaches them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewBinding: ActivityLockAlbumsBinding
    private lateinit var albumsAdapter: AlbumsAdapter

    override fun createPresenter(): AlbumSelectionPresenter {
        return AlbumSelectionPresenter(
                App.settings.albumRepository,
                App.settings.albumLockManager,
                App.appConfig
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = ActivityLockAlbumsBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        setSupportActionBar(viewBinding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setHomeAsUpIndicator(DrawableIds.home_indicator)
        }

        // These listeners must be attached after viewBinding is assigned, because they are read
        // from it.
        viewBinding.secondaryButton.setOnClickListener { onSetPasswordClick(it) }
        viewBinding.confirmButton.setOnClickListener { onSelectedAlbumsClick(it) }

        albumsAdapter = AlbumsAdapter(this, presenter)
        viewBinding.albumsList.setAdapter(albumsAdapter)
        ViewCompat.setOnApplyWindowInsetsListener(viewBinding.root) { view, windowInsets -> applyWindowInsets(view, windowInsets) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when {
            // Returning true marks the up arrow as handled after it is routed through the back
            // dispatcher.
            item.itemId == android.R.id.home -> { onBackPressedDispatcher.onBackPressed(); true }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun close() {
        finish()
    }

    /**
     * The callback runs only from the positive button and receives the typed text. The class-text
     * and password-variation flags mask the input as it is entered.
     */
    override fun fetchTitle(onDone: (password: String) -> Unit) {
        InputDialog.Builder(this)
                .setTitle(ResourceIds.lock_albums_password_title)
                .setMessage(ResourceIds.lock_albums_password_message)
                .setInputHint(ResourceIds.lock_albums_password_hint)
                .setNegativeText(ResourceIds.cancel)
                .setPositiveButton(ResourceIds.confirm) { input -> onDone(input) }
                .setMandatory(true)
                .setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .build()
                .show()
    }

    /**
     * The adapter is given the new list before refresh is called, so it redraws from that list.
     */
    override fun showAlbumItems(albumItems: List<AlbumItem2>) {
        albumsAdapter.setItems(albumItems)
        albumsAdapter.refresh()
    }

    override fun setItemCount(count: Int) {
        // For a count of 3, the title becomes the selected-count string formatted with 3. For zero
        // or a negative count, it falls back to the plain title.
        when {
            count > 0 -> viewBinding.toolbar.title = getString(ResourceIds.lock_albums_selected_count, count)
            else -> viewBinding.toolbar.title = getString(ResourceIds.lock_albums_title)
        }
        when {
            // The button label depends on the adapter's own selection state, not on count.
            albumsAdapter.isAllSelected() -> viewBinding.secondaryButton.setText(getString(ResourceIds.lock_albums_secondary_all_selected))
            else -> viewBinding.secondaryButton.setText(getString(ResourceIds.lock_albums_secondary))
        }
    }

    override fun hideProgress() {
        albumsAdapter.hideProgress()
    }

    override fun setActionsEnabled(isEnabled: Boolean) {
        // Only the confirm button is toggled; the secondary button stays clickable.
        viewBinding.confirmButton.isEnabled = isEnabled
    }
}
