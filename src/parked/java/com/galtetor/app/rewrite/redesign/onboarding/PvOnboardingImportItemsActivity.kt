/*
 * Shows the importable items of one folder in a grid and lets the user select and import them,
 * acting as the passive view that ImportItemsPresenter drives. The folder name comes in as an
 * intent extra written by createIntent; it is passed to the presenter and used as the toolbar
 * title. The presenter switches the screen between loading and list states, fills the adapter and
 * runs the selection action mode through the view callbacks. The adapter holds the presenter
 * directly, and the import button sends the adapter's current selection to it. Callbacks that
 * touch binding or itemsAdapter rely on onCreate having set those lateinit fields first.
 */
package com.galtetor.app.rewrite.redesign.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.view.ActionMode
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.galtetor.app.App
import unnamed.Album
import unnamed.BaseMvpActivity
import unnamed.ColorRes
import unnamed.DimenRes
import unnamed.DrawableRes
import unnamed.IdRes
import unnamed.ImportItem
import unnamed.ImportItemsAdapter
import unnamed.ImportItemsBinding
import unnamed.ImportItemsPresenter
import unnamed.ImportItemsView
import unnamed.ItemSpacingDecoration
import unnamed.MenuRes
import unnamed.StringRes
import unnamed.UndoSnackbar
import unnamed.ViewUtils
import unnamed.applyPadding

class PvOnboardingImportItemsActivity : BaseMvpActivity<ImportItemsView, ImportItemsPresenter>(), ImportItemsView {
    private lateinit var binding: ImportItemsBinding
    private lateinit var itemsAdapter: ImportItemsAdapter
    private var actionMode: ActionMode? = null
    override var isSelecting: Boolean = false
        private set
    /**
     * Read lazily, on first use, from the activity's intent; a missing extras bundle or key gives
     * an empty string.
     */
    private val folderName: String by lazy {
        intent.extras?.getString(EXTRA_FOLDER) ?: ""
    }

    companion object Launcher {
        const val EXTRA_FOLDER = "folder_name"
        /**
         * The album's name is the only value the screen reads back from the intent.
         */
        fun createIntent(context: Context, album: Album): Intent {
            val intent = Intent(context, PvOnboardingImportItemsActivity::class.java)
            intent.putExtra(EXTRA_FOLDER, album.name)
            return intent
        }
    }

    /**
     * Does nothing while no action mode is active, because actionMode is then null.
     */
    override fun setSelectedCount(count: Int) {
        actionMode?.title = getString(StringRes.selected_count, count)
    }

    override fun createPresenter(): ImportItemsPresenter {
        val albumRepository = App.repositories().albumRepository()
        val scheduler = App.scheduler()
        val fileStorage = App.storage().fileStorage()
        val appConfig = App.storage().appConfig()
        return ImportItemsPresenter(
            folderName, albumRepository, scheduler, fileStorage, appConfig
        )
    }

    override fun showImportedSnackbar(importableItemCount: Int) {
        Snackbar.make(binding.root, StringRes.import_items_message, Snackbar.LENGTH_SHORT).show()
    }

    override fun setImportButtonEnabled(isEnabled: Boolean) {
        binding.importButton.isEnabled = isEnabled
    }

    override fun setAdapterEnabled(isEnabled: Boolean) {
        // The lambda is handed to the adapter, which decides when the undo snackbar appears.
        itemsAdapter.setSelectionEnabled(isEnabled) {
            UndoSnackbar(binding.root)
                .setText(StringRes.import_items_message)
                .build()
                .show()
        }
    }

    override fun onSelectionChanged() {
        itemsAdapter.refreshSelection()
        // The presenter is told only when selection mode is active and at least one item is
        // selected, so an empty selection never reaches it.
        if (itemsAdapter.isSelectionActive()) {
            if (itemsAdapter.selectedItems().size > 0) {
                presenter.onItemsSelected(itemsAdapter.selectedItems().size)
            }
        }
    }

    override fun showLoader() {
        // This and showItems toggle the same four views in opposite directions.
        ViewUtils.hide(binding.importItemsEmptyText)
        ViewUtils.hide(binding.recycler)
        ViewUtils.show(binding.loader)
        ViewUtils.hide(binding.importButton)
    }

    override fun finishActionMode() {
        // Finishing triggers onDestroyActionMode, which also clears the field and notifies the
        // presenter; clearing it here covers the case where no mode was running.
        actionMode?.finish()
        actionMode = null
    }

    override fun addItems(items: Collection<ImportItem>) {
        itemsAdapter.addItems(items)
    }

    override fun clearItems() {
        itemsAdapter.clearItems()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ImportItemsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.title = folderName
        setSupportActionBar(binding.toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            actionBar.setHomeAsUpIndicator(DrawableRes.ic_home_as_up)
        }
        // The adapter gets the presenter itself, so item events reach it without passing through
        // this activity.
        itemsAdapter = ImportItemsAdapter(presenter)
        binding.recycler.apply {
            val widthPixels = resources.displayMetrics.widthPixels
            // Drop columns (down to 2) until each column is at least 200px wide.
            var spanCount = 4
            // For example, at 720px: 720/4 = 180 < 200 gives 3 columns, and 720/3 = 240 stops the
            // loop. At 360px it reaches 2 and stops on the lower bound, even though 180 is still
            // below 200.
            while (widthPixels / spanCount < 200 && spanCount > 2) {
                spanCount--
            }
            layoutManager = GridLayoutManager(context, spanCount)
            adapter = itemsAdapter
            val spacing = resources.getDimensionPixelSize(DimenRes.grid_item_spacing)
            // The span count is passed along so the spacing matches the column layout.
            addItemDecoration(ItemSpacingDecoration(spacing, spanCount))
            itemAnimator = null
        }
        binding.importButton.setOnClickListener {
            presenter.onImportClicked(itemsAdapter.selectedItems())
        }
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { _, insets ->
            val innerPadding = insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime())
            binding.root.applyPadding(
                left = innerPadding.left,
                right = innerPadding.right
            )
            binding.appBar.setPadding(
                binding.appBar.paddingLeft,
                innerPadding.top,
                binding.appBar.paddingRight,
                binding.appBar.paddingBottom,
            )
            binding.importButton.applyPadding(bottom = innerPadding.bottom)
            // Measuring with 0 (unspecified) in both dimensions gives the bottom bar's natural
            // height, including the bottom padding just applied to the import button. The recycler
            // adds that height to its bottom padding so its last row can scroll clear of the bar.
            binding.bottomBar.measure(0, 0)
            binding.recycler.setPadding(
                binding.recycler.paddingLeft,
                binding.recycler.paddingTop,
                binding.recycler.paddingRight,
                binding.bottomBar.measuredHeight + resources.getDimensionPixelSize(DimenRes.import_list_bottom_spacing)
            )
            // Consuming the insets keeps child views from applying them again.
            WindowInsetsCompat.CONSUMED
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Up navigation goes through the app's navigator instead of the default up
                // behaviour.
                navigator().goBack()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun startActionMode() {
        actionMode = startSupportActionMode(object : ActionMode.Callback {
            // Runs whether the mode is finished in code or dismissed by the user, so the presenter
            // hears about both.
            override fun onDestroyActionMode(mode: ActionMode) {
                actionMode = null
                presenter.onActionModeDestroyed()
            }

            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                mode.menuInflater.inflate(MenuRes.import_items_action_mode, menu)
                window.statusBarColor = ContextCompat.getColor(this@PvOnboardingImportItemsActivity, ColorRes.action_mode_status_bar)
                return true
            }

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                when (item.itemId) {
                    IdRes.action_mode_menu_item -> presenter.onActionModeItemClicked()
                }
                // Every click is reported as handled, including items other than the single mapped
                // one.
                return true
            }

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                return true
            }
        })
    }

    override fun showItems(items: List<ImportItem>) {
        // Swaps the loader for the list and the import button, hiding the empty-state text.
        itemsAdapter.setItems(items)
        ViewUtils.hide(binding.importItemsEmptyText)
        ViewUtils.show(binding.recycler)
        ViewUtils.hide(binding.loader)
        ViewUtils.show(binding.importButton)
    }
}
