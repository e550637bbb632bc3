/*
 * Shows a two-column grid of albums for one vault type and one album filter, both passed in the
 * launching intent as enum ordinals. The presenter is built from those two values plus the
 * app-wide album repository and lock manager. It pushes album lists back through showAlbums, which
 * hands them to the adapter. It also receives the adapter's callbacks and the menu's navigate
 * action, and ends the screen through close. The adapter exists only once onCreate has run, so
 * showAlbums must not be called before that.
 */
package com.galtetor.app.rewrite.redesign.choosealbum

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.GridLayoutManager
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterPrivateActivity
import com.galtetor.app.rewrite.redesign.base.view.PvThemedActivity
import unnamed.AlbumAdapter
import unnamed.AlbumFilter
import unnamed.AlbumItem2
import unnamed.AlbumListView3
import unnamed.ChooseAlbumBinding
import unnamed.DecoyMode
import unnamed.DimenResources2
import unnamed.DrawableIds
import unnamed.GridSpacingItemDecoration2
import unnamed.MenuIds
import unnamed.VaultAlbumPresenter
import unnamed.ViewIds
import unnamed.setMargins

class PvChooseAlbumActivity : PvBasePresenterPrivateActivity<AlbumListView3, VaultAlbumPresenter>(), AlbumListView3 {
    companion object {
        private const val VAULT_TYPE = "VAULT_TYPE"
        private const val ALBUM_FILTER = "ALBUM_FILTER"

        /**
         * Only ordinals are stored, so the reader indexes the enum's entries; sender and receiver
         * must share the same constant order.
         */
        fun createIntent(context: Context, vaultType: DecoyMode, albumFilter: AlbumFilter): Intent =
            Intent(context, PvChooseAlbumActivity::class.java).apply {
                putExtra(VAULT_TYPE, vaultType.ordinal)
                putExtra(ALBUM_FILTER, albumFilter.ordinal)
            }
    }

    /**
     * Lazy, so the intent is read on first use, which is when createPresenter needs it.
     */
    private val vaultType: DecoyMode by lazy { readVaultType() }

    private val albumFilter: AlbumFilter by lazy { readAlbumFilter() }

    private lateinit var viewBinding: ChooseAlbumBinding
    private lateinit var albumsAdapter: AlbumAdapter

    override fun createPresenter(): VaultAlbumPresenter =
        VaultAlbumPresenter(vaultType, albumFilter, App.settings.albumRepository, App.settings.albumLockManager)

    override fun showAlbums(albums: List<AlbumItem2>) = albumsAdapter.setAlbums(albums)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        applySystemBarAppearance(
            statusBarContentAppearance = PvThemedActivity.ContentAppearance.INHERIT_THEME,
            navigationBarContentAppearance = PvThemedActivity.ContentAppearance.DYNAMIC_CONTENT
        )

        viewBinding = ChooseAlbumBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        setSupportActionBar(viewBinding.toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(DrawableIds.homeAsUpIcon)

        // Every toolbar item click is reported as handled by returning true, including ids this
        // listener ignores.
        viewBinding.toolbar.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                ViewIds.chooseAlbumMenuAction -> presenter.navigateToVault()
            }
            return@setOnMenuItemClickListener true
        }

        albumsAdapter = AlbumAdapter(context = this, albumAdapterListener = presenter)
        // The span count of 2 here must match the 2 given to the spacing decoration, or the gaps
        // will not line up with the columns.
        viewBinding.recycler.layoutManager = GridLayoutManager(viewBinding.recycler.context, 2)
        viewBinding.recycler.adapter = albumsAdapter
        val spacing = viewBinding.recycler.resources.getDimensionPixelSize(DimenResources2.gridSpacing)
        viewBinding.recycler.addItemDecoration(GridSpacingItemDecoration2(spacing, 2))

        // Returning CONSUMED stops child views from getting the insets, so all padding is applied
        // here. The IME is included, so an open keyboard raises the bottom inset. Left and right
        // become root margins, top becomes app bar padding, and bottom is added to the recycler's
        // own extra padding. For example, a 48 px bottom inset plus a 16 px dimension gives 64 px.
        ViewCompat.setOnApplyWindowInsetsListener(viewBinding.root) { _, windowInsets ->
            WindowInsetsCompat.CONSUMED.also {
                val barInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime())
                viewBinding.root.setMargins(left = barInsets.left, right = barInsets.right)
                viewBinding.appBar.updatePadding(top = barInsets.top)
                viewBinding.recycler.updatePadding(
                    bottom = barInsets.bottom + resources.getDimensionPixelSize(DimenResources2.recyclerBottomPadding)
                )
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(MenuIds.chooseAlbum, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem) =
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            ViewIds.chooseAlbumMenuAction -> {
                presenter.navigateToVault()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    override fun close() = finish()

    private fun readVaultType(): DecoyMode {
        // With no extras, or no key, the ordinal is 0 and the first constant is used. An ordinal
        // outside the entries' range throws IndexOutOfBoundsException.
        val ord = intent.extras?.getInt(VAULT_TYPE, 0) ?: 0
        return DecoyMode.entries[ord]
    }

    private fun readAlbumFilter(): AlbumFilter {
        val ord = intent.extras?.getInt(ALBUM_FILTER, 0) ?: 0
        return AlbumFilter.entries[ord]
    }
}
