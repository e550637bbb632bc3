/*
 * Hosts the theme settings screen and serves as ThemeSettingsView for ThemePresenter. onCreate
 * sets up the dark mode button, the toolbar and a four-column grid. It then touches presenter for
 * the first time, and the presenter's init calls back into showDarkMode, showThemes and showTheme
 * on the lazily built adapter. A saved change ends in restartScreen, which starts a new copy
 * flagged IS_INITIAL_INSTANCE false and finishes this one.
 */
package com.galtetor.app.settings.theme

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.recyclerview.widget.GridLayoutManager
import com.galtetor.app.App
import com.galtetor.app.base.view.SlidingPrivateActivity
import unnamed.LayoutIds
import unnamed.StringIds
import unnamed.Theme
import unnamed.dark_mode_button
import unnamed.dark_mode_switch
import unnamed.recycler_view
import unnamed.toolbar

class ThemeSettingsActivity : SlidingPrivateActivity(), ThemeSettingsView {
    companion object {
        /**
         * If an instance is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes the activities
         * above it instead of stacking another copy.
         */
        fun createInitialIntent(context: Context): Intent = Intent(context, ThemeSettingsActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .apply { putExtra("IS_INITIAL_INSTANCE", true) }

        // Used when the screen is recreated after a setting change
        private fun createRestartIntent(context: Context): Intent = Intent(context, ThemeSettingsActivity::class.java)
                .apply { putExtra("IS_INITIAL_INSTANCE", false) }
    }

    /**
     * All three are lazy: building presenter first evaluates initialInstance for its constructor,
     * and its init then builds adapter through showThemes and showTheme.
     */
    private val presenter by lazy { createPresenter() }
    private val initialInstance by lazy { readInitialFlag() }
    private val adapter by lazy { createAdapter() }

    override fun onCreate(savedInstance: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstance)
        setupDarkModeButton()
        toolbar.setTitle(StringIds.themeSettingsTitle)
        setSupportActionBar(toolbar)
        val layoutManager = GridLayoutManager(this, 4)
        recycler_view.layoutManager = layoutManager
        recycler_view.setHasFixedSize(true)
        // Reading presenter here builds it, and its init at once fills dark_mode_switch, the adapter
        // and recycler_view. The list must be set up before this line.
        adapter.listener = presenter
        recycler_view.adapter = adapter
    }

    private fun createAdapter() = ThemeAdapter()

    private fun setupDarkModeButton() {
        // dark_mode_button clicks end in presenter.togglePin.
        dark_mode_button.setOnClickListener(::onDarkModeButtonClicked)
    }

    private fun onDarkModeButtonClicked(view: View) {
        onDarkModeClicked()
    }

    fun onDarkModeClicked() {
        presenter.togglePin()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, but only an initial instance tracks anything. Instances restarted
        // by restartScreen never do.
        presenter.trackInitialShown()
    }

    /**
     * A missing extra counts as initial, so an intent built without the flag behaves like
     * createInitialIntent's.
     */
    private fun readInitialFlag() = intent.getBooleanExtra("IS_INITIAL_INSTANCE", true)

    private fun createPresenter() =
        ThemePresenter(isInitialInstance(),
                this,
                this,
                App.accountStore.themePreferences,
                App.appConfig)

    override fun showThemes(themes: Array<Theme>) {
        adapter.setItems(themes)
        recycler_view.invalidate()
    }

    override fun getLayoutId() = LayoutIds.activityThemeSettings

    override fun showDarkMode(enabled: Boolean) {
        dark_mode_switch.isChecked = enabled
    }

    override fun showTheme(theme: Theme) {
        adapter.setSelectedTheme(theme)
    }

    override fun restartScreen() {
        startActivity(createRestartIntent(this))
        // The default transition is replaced with a fade, and finish removes the old instance so
        // only the restarted one stays on the back stack.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        finish()
    }

    private fun isInitialInstance() = initialInstance
}
