/*
 * Base activity that sets edge-to-edge system bar styles and applies the stored app theme and
 * night mode. onCreate first passes the subclass-overridable default appearances to
 * applySystemBarAppearance, which turns each ContentAppearance into a SystemBarStyle through the
 * two resolve methods and hands both to enableEdgeToEdge. When isThemingEnabled, onCreate then
 * aligns the global AppCompat night mode with settings, overlays the theme style and records what
 * it applied. onResume compares settings against those recorded values and recreates the activity
 * when either has changed.
 */
package com.galtetor.app.rewrite.redesign.base.view

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import com.galtetor.app.App
import unnamed.AppTheme
import unnamed.BaseView
import unnamed.R
import unnamed.Screen
import unnamed.ThemeMode
import unnamed.WindowStyler
import unnamed.unsafeLazy

open class PvThemedActivity() : AppCompatActivity(), BaseView {

    /**
     * Set only in onCreate and only when theming is enabled, so it stays null otherwise; onResume
     * reads it to detect a theme change.
     */
    var appliedTheme: AppTheme? = null
        private set
    private var appliedNightMode: ThemeMode? = null
    open val isThemingEnabled = true
    open val defaultStatusBarAppearance = ContentAppearance.INHERIT_THEME
    /**
     * A computed getter, so a subclass that overrides only the status bar appearance changes the
     * navigation bar default too.
     */
    open val defaultNavigationBarAppearance get() = defaultStatusBarAppearance

    val helper by unsafeLazy { WindowStyler(this) }


    /**
     * INHERIT_THEME is resolved from the current uiMode into LIGHT or DARK; DYNAMIC_CONTENT uses
     * SystemBarStyle.auto, which follows the system's dark mode.
     */
    enum class ContentAppearance {
        INHERIT_THEME,
        DYNAMIC_CONTENT,
        DARK,
        LIGHT
    }

    open fun getScreenExtras(screen: Screen): Bundle? = null

    /**
     * Differs from resolveStatusBarStyle only for DYNAMIC_CONTENT, which gets transparent scrims
     * here; the INHERIT_THEME branches call resolveStatusBarStyle, whose LIGHT and DARK results
     * are the same as this method's.
     */
    fun resolveNavigationBarStyle(
        contentAppearance: ContentAppearance,
    ): SystemBarStyle {
        return when (contentAppearance) {
            // Masking uiMode keeps only the night bits, so an undefined night mode reaches the
            // else branch and gets a transparent auto style.
            ContentAppearance.INHERIT_THEME -> when (
                resources.configuration.uiMode and
                    Configuration.UI_MODE_NIGHT_MASK
            ) {
                Configuration.UI_MODE_NIGHT_NO -> resolveStatusBarStyle(
                    contentAppearance = ContentAppearance.LIGHT
                )
                Configuration.UI_MODE_NIGHT_YES -> resolveStatusBarStyle(
                    contentAppearance = ContentAppearance.DARK
                )
                else -> SystemBarStyle.auto(
                    lightScrim = Color.TRANSPARENT,
                    darkScrim = Color.TRANSPARENT,
                )
            }
            ContentAppearance.DYNAMIC_CONTENT -> SystemBarStyle.auto(
                lightScrim = Color.TRANSPARENT,
                darkScrim = Color.TRANSPARENT,
            )
            ContentAppearance.DARK -> SystemBarStyle.dark(
                scrim = Color.TRANSPARENT
            )
            // Light style means dark icons; darkScrim is what the library draws behind the bar
            // where the system cannot show dark icons.
            ContentAppearance.LIGHT -> SystemBarStyle.light(
                scrim = Color.TRANSPARENT,
                darkScrim = Color.BLACK
            )
        }
    }

    fun resolveStatusBarStyle(
        contentAppearance: ContentAppearance,
    ): SystemBarStyle {
        return when (contentAppearance) {
            ContentAppearance.INHERIT_THEME -> when (
                resources.configuration.uiMode and
                    Configuration.UI_MODE_NIGHT_MASK
            ) {
                Configuration.UI_MODE_NIGHT_NO -> resolveStatusBarStyle(
                    contentAppearance = ContentAppearance.LIGHT
                )
                Configuration.UI_MODE_NIGHT_YES -> resolveStatusBarStyle(
                    contentAppearance = ContentAppearance.DARK
                )
                else -> SystemBarStyle.auto(
                    lightScrim = Color.TRANSPARENT,
                    darkScrim = Color.TRANSPARENT,
                )
            }
            // Status bar glass colors keep scrolled content under the bar tinted in both light and
            // dark mode.
            ContentAppearance.DYNAMIC_CONTENT -> SystemBarStyle.auto(
                lightScrim = ContextCompat.getColor(this, R.color.color_surface_glass),
                darkScrim = ContextCompat.getColor(this, R.color.color_surface_glass_dark),
            )
            ContentAppearance.DARK -> SystemBarStyle.dark(
                scrim = Color.TRANSPARENT
            )
            ContentAppearance.LIGHT -> SystemBarStyle.light(
                scrim = Color.TRANSPARENT,
                darkScrim = Color.BLACK
            )
        }
    }

    /**
     * Also callable later by subclasses; each call applies edge-to-edge again with the newly
     * resolved styles.
     */
    @Suppress("SameParameterValue")
    fun applySystemBarAppearance(
        statusBarContentAppearance: ContentAppearance,
        navigationBarContentAppearance: ContentAppearance,
    ) {
        enableEdgeToEdge(
            statusBarStyle = resolveStatusBarStyle(
                contentAppearance = statusBarContentAppearance
            ),
            navigationBarStyle = resolveNavigationBarStyle(
                contentAppearance = navigationBarContentAppearance
            )
        )
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        /*
         * Enable edge-to-edge with the default system bar appearances.
         */
        applySystemBarAppearance(
            statusBarContentAppearance = defaultStatusBarAppearance,
            navigationBarContentAppearance = defaultNavigationBarAppearance,
        )

        if (isThemingEnabled) {
            val theme = App.settings.appearance.theme
            val nightMode = App.settings.appearance.themeMode

            // Any ThemeMode other than LIGHT or DARK maps to follow-system.
            val newNightMode = when (nightMode) {
                ThemeMode.LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
                ThemeMode.DARK -> AppCompatDelegate.MODE_NIGHT_YES
                else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }

            // Check if the current theme needs changing
            if (AppCompatDelegate.getDefaultNightMode() != newNightMode) {
                // The default night mode is process-wide, and recreate restarts this activity so
                // it inflates under the new mode. Execution still continues below, so this
                // instance applies the style and records values before it is torn down.
                AppCompatDelegate.setDefaultNightMode(newNightMode)
                recreate()
            }

            // Forced applyStyle overrides attributes already set by the manifest theme; subclasses
            // must inflate their views after super.onCreate for them to see it.
            this.theme.applyStyle(theme.style, true)
            appliedTheme = theme
            appliedNightMode = nightMode
        }
    }

    public override fun onResume() {
        if (isThemingEnabled) {
            val currentTheme = App.settings.appearance.theme
            val currentNightMode = App.settings.appearance.themeMode

            // Catches settings changed on another screen while this one was paused. The applied
            // fields are not updated here; the recreated instance records them in its onCreate.
            if (currentTheme != appliedTheme || currentNightMode != appliedNightMode) {
                theme.applyStyle(currentTheme.style, true)
                // Makes the delegate re-evaluate night mode before recreate rebuilds the activity.
                delegate.applyDayNight()
                recreate()
            }
        }
        super.onResume()
    }
}
