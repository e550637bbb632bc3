package com.galtetor.app.rewrite.redesign.settings.appearance

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.RadioButton
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterPrivateActivity
import unnamed.AppIcon
import unnamed.AppTheme
import unnamed.AppearancePresenter
import unnamed.R
import unnamed.ThemeAdapter
import unnamed.ThemeMode2
import unnamed.ThemeSettingsView
import unnamed.setVisible

/**
 * The redesign appearance settings: the app's colour theme, dark mode and, where the brand has
 * them, the app icon row that opens the icon list. A changed setting recreates the screen in it.
 */
class PvSettingsAppearanceActivity : PvBasePresenterPrivateActivity<ThemeSettingsView, AppearancePresenter>(), ThemeSettingsView {
    private val themeAdapter by lazy { ThemeAdapter(this, presenter::setAppTheme) }
    private lateinit var appIcon: PvIconView
    /** A screen recreated after a change is a refresh: the presenter does not report it as a new view. */
    private var isRefresh = false

    override fun createPresenter() = AppearancePresenter(App.settings.appThemeManager, App.appConfig, isRefresh)

    override fun onCreate(savedInstanceState: Bundle?) {
        isRefresh = savedInstanceState != null
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_appearance)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<RecyclerView>(R.id.themeRecycler).apply {
            layoutManager = GridLayoutManager(this@PvSettingsAppearanceActivity, 4)
            adapter = themeAdapter
        }
        darkModeButtons().forEach { (mode, button) -> button.setOnClickListener { presenter.setDarkMode(mode) } }
        appIcon = findViewById(R.id.appIcon)
        appIcon.setOnClickListener { presenter.openSettings() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun setAppThemes(appThemes: Array<AppTheme>) {
        themeAdapter.themes = appThemes
    }

    override fun setAppTheme(appTheme: AppTheme) {
        themeAdapter.selectedTheme = appTheme
    }

    override fun reloadSettings() {
        recreate()
    }

    override fun setVisible(isVisible: Boolean) {
        appIcon.setVisible(isVisible)
    }

    override fun setDarkMode(darkMode: ThemeMode2) {
        darkModeButtons().getValue(darkMode).isChecked = true
    }

    override fun setAppIcon(appIcon: AppIcon) {
        this.appIcon.setImageResource(appIcon.iconRes)
    }

    private fun darkModeButtons(): Map<ThemeMode2, RadioButton> = mapOf(
        ThemeMode2.SYSTEM to findViewById(R.id.darkModeSystem),
        ThemeMode2.LIGHT to findViewById(R.id.darkModeLight),
        ThemeMode2.DARK to findViewById(R.id.darkModeDark),
    )

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, PvSettingsAppearanceActivity::class.java)
    }
}
