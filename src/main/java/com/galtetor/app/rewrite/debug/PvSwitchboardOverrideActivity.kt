/*
 * Runs a debug screen for searching feature-flag values and overriding them locally. A
 * FeatureFlagsPresenter built from App.requestConfig receives every user action: search text goes
 * to the list adapter, list taps and menu items go to the presenter, and the toolbar switch
 * toggles overrides. The presenter answers through the FeatureFlagsView callbacks, which update
 * list rows, the toolbar subtitle, the open override dialog, or restart the app. overridesEnabled
 * keeps the switch state while the menu is rebuilt. dialog tracks the single open override dialog,
 * so that presenter updates for the same key reach it.
 */
package com.galtetor.app.rewrite.debug

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterActivity
import unnamed.AlertDialogBuilder
import unnamed.AppNavigator
import unnamed.DrawableIds
import unnamed.FeatureFlagsPresenter
import unnamed.FeatureFlagsView
import unnamed.InfoListAdapter
import unnamed.MenuIds
import unnamed.OverrideDialog
import unnamed.SearchLayoutBinding
import unnamed.SwitchboardOverrideInfo
import unnamed.ViewIds
import unnamed.setMargins

class PvSwitchboardOverrideActivity : PvBasePresenterActivity<FeatureFlagsView, FeatureFlagsPresenter>(), FeatureFlagsView {
    lateinit var viewBinding: SearchLayoutBinding

    /**
     * Assigned in onCreate after the text watcher is registered; the watcher only fires on later
     * text changes, by which time the adapter is set.
     */
    private lateinit var adapter: InfoListAdapter
    /**
     * Reflects the toolbar switch and is reapplied each time the options menu is inflated.
     */
    private var overridesEnabled = false

    /**
     * Null whenever no override dialog is showing.
     */
    private var dialog: OverrideDialog? = null
    private var changesMade = false

    override fun createPresenter(): FeatureFlagsPresenter {
        return FeatureFlagsPresenter(App.requestConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = SearchLayoutBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        setSupportActionBar(viewBinding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            setHomeAsUpIndicator(DrawableIds.homeAsUpIndicator)
        }

        viewBinding.input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // Null text is treated as an empty filter.
                adapter.setFilter(text?.toString() ?: "")
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        viewBinding.image.setOnClickListener {
            // Setting empty text fires onTextChanged, which resets the adapter filter to "".
            viewBinding.input.setText("")
            viewBinding.input.clearFocus()
        }

        // A tap only forwards the row to the presenter, which may answer with showOverrideDialog.
        adapter = InfoListAdapter { info ->
            presenter.handleFlagInfo(info)
        }
        viewBinding.recycler.adapter = adapter
        ViewCompat.setOnApplyWindowInsetsListener(viewBinding.root) { _, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime())
            viewBinding.root.setMargins(left = insets.left, right = insets.right)
            viewBinding.appBar.updatePadding(top = insets.top)
            viewBinding.recycler.updatePadding(bottom = insets.bottom)

            WindowInsetsCompat.CONSUMED
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(MenuIds.switchboardOverride, menu)
        (menu.findItem(ViewIds.overridesSwitch).actionView as? SwitchCompat)?.apply {
            isChecked = overridesEnabled
            setOnCheckedChangeListener { _, isChecked ->
                overridesEnabled = isChecked
                presenter.setEnabledState(overridesEnabled)
            }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // let { true } runs the presenter call and then reports the item as handled.
            android.R.id.home -> presenter.refreshView().let { true }
            ViewIds.resetDefaults -> presenter.resetDefaults().let { true }
            ViewIds.refresh -> {
                presenter.refreshAll()
                Toast.makeText(this, "Refreshing...", Toast.LENGTH_SHORT).show()
                true
            }
            ViewIds.restart -> presenter.reloadView().let { true }
            ViewIds.resetOverrides -> presenter.resetOverrides().let { true }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun setEnabled(isEnabled: Boolean) {
        overridesEnabled = isEnabled
        // Invalidating rebuilds the menu through onCreateOptionsMenu, so the switch picks up the
        // new value without firing its listener.
        invalidateOptionsMenu()
    }

    override fun updateOverride(info: SwitchboardOverrideInfo) {
        adapter.upsertItem(info)
        // A row update also refreshes the open dialog, but only when that dialog shows the same
        // key.
        if (info.key == dialog?.key) {
            dialog?.bindInfo(info)
        }
    }

    override fun showBucket(bucket: Int, subBucket: Int) {
        viewBinding.toolbar.subtitle = "Bucket: $bucket, Subbucket: $subBucket"
    }

    override fun showOverridesEnabled() {
        Toast.makeText(this, "Overrides enabled", Toast.LENGTH_SHORT).show()
    }

    override fun triggerRebirth() {
        Toast.makeText(this, "Triggering Rebirth", Toast.LENGTH_SHORT).show()
        AppNavigator.restartApp(this)
    }

    override fun showOverrideDialog(info: SwitchboardOverrideInfo) {
        dialog = OverrideDialog(this, info, presenter).apply {
            // Every dismissal saves through the dialog and then drops the reference, so later
            // updateOverride calls no longer reach it.
            setOnDismissListener {
                dialog?.save()
                dialog = null
            }
            show()
        }
    }

    override fun close() {
        finish()
    }

    override fun showRestartPrompt() {
        // "Restart" asks the presenter to reload, while "Continue back" asks it to close the view,
        // which ends in close() and finish().
        AlertDialogBuilder(this)
            .setTitle("Changes were made, restart app?")
            .setPositiveButton("Restart") { _, _ ->
                presenter.reloadView()
            }
            .setNegativeButton("Continue back") { _, _ ->
                presenter.closeView()
            }
            .show()
    }

    fun isStoragePermissionRequired(): Boolean {
        return changesMade
    }

    companion object Launcher {
        fun createIntent(activity: Activity) = Intent(activity, PvSwitchboardOverrideActivity::class.java)
    }
}
