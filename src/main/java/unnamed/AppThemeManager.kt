/*
 * Keeps the app theme and dark mode in memory, backed by a dedicated preferences file, and
 * publishes each change through BehaviorSubjects so late subscribers get the current value. On
 * construction, runMigration reads each setting once from the default shared preferences, records
 * a migrated flag, and then parses the stored enum name, mapping retired theme names. Writes go
 * through property delegates that persist to both the new and the legacy preferences before
 * emitting. The launcher icon is not stored in preferences: it is read from which icon component
 * the package manager reports as enabled, and it can only be switched for one brand.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.preference.PreferenceManager
import androidx.annotation.VisibleForTesting
import androidx.annotation.WorkerThread
import androidx.core.content.edit
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.Subject
import kotlin.reflect.KProperty

class AppThemeManager(private val context: Context) {

    /**
     * Holds enum names under "appTheme" and "darkMode" plus their "<key>Migrated" flags; created
     * lazily on first use.
     */
    private val preferences by lazy {
        context.getSharedPreferences("theme_preferences", Context.MODE_PRIVATE)
    }

    /**
     * Still written on every theme or dark-mode change so that code reading the legacy keys stays
     * current.
     */
    private val legacyPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(context)
    }

    private val appThemeSubject = BehaviorSubject.create<AppTheme>()
    private val darkModeSubject = BehaviorSubject.create<ThemeMode2>()
    /**
     * Seeded at construction by querying the package manager, so subscribers get an icon before
     * any setAppIcon call.
     */
    private val appIconSubject = BehaviorSubject.createDefault(getCurrentAppIcon())

    private val appThemeDelegate: AppThemeDelegate

    private val darkModeDelegate: DarkModeDelegate

    /**
     * This block must stay above the delegated properties below: properties are initialized in
     * declaration order, and each `by` captures its delegate field at that point, which would
     * otherwise still be null.
     */
    init {
        // Initialize themes
        val initialAppTheme = runMigration(
            key = "appTheme",
            defaultValue = AppTheme.DEFAULT,
            renamedValue = {
                // Maps stored theme names that are no longer enum values
                when (it) {
                    "MANTIS" -> AppTheme.GREEN
                    "TWILIGHT" -> AppTheme.INDIGO
                    "TOMATO" -> AppTheme.PINK
                    "VIOLET" -> AppTheme.PURPLE
                    "SUNBURST" -> AppTheme.ORANGE
                    "BUBBLEGUM" -> AppTheme.PINK
                    "MINT" -> AppTheme.GREEN
                    "OCEAN" -> AppTheme.CYAN
                    "SMOKE" -> AppTheme.MONO
                    "GRANITE" -> AppTheme.MONO
                    "SEA_BLUE" -> AppTheme.CYAN
                    else -> null
                }
            }
        ) {
            // prev_pref_pin_theme takes precedence over pref_pin_theme; the fallback 3 passed to
            // getInt is only reached if contains and getInt disagree.
            when {
                legacyPreferences.contains("prev_pref_pin_theme") -> AppTheme.fromId(
                    legacyPreferences.getInt("prev_pref_pin_theme", 3)
                )
                legacyPreferences.contains("pref_pin_theme") -> AppTheme.fromId(
                    legacyPreferences.getInt("pref_pin_theme", 3)
                )
                else -> AppTheme.DEFAULT
            }
        }
        // Seeding the subject before the delegate exists means subscribers immediately get the
        // migrated value.
        appThemeSubject.onNext(initialAppTheme)
        appThemeDelegate = AppThemeDelegate(
            initialValue = initialAppTheme,
            manager = this,
            subject = appThemeSubject,
            key = "appTheme"
        )

        // No renamedValue is given, so any stored name that is not a ThemeMode2 constant falls
        // back to SYSTEM.
        val initialDarkMode = runMigration(
            key = "darkMode",
            defaultValue = ThemeMode2.SYSTEM
        ) {
            when {
                // Legacy true becomes DARK and false becomes LIGHT; an absent key becomes SYSTEM.
                legacyPreferences.contains("pref_dark_mode") ->
                    if (legacyPreferences.getBoolean("pref_dark_mode", false)) ThemeMode2.DARK else ThemeMode2.LIGHT
                else -> ThemeMode2.SYSTEM // Default to system theme
            }
        }
        darkModeSubject.onNext(initialDarkMode)
        darkModeDelegate = DarkModeDelegate(
            initialValue = initialDarkMode,
            manager = this,
            subject = darkModeSubject,
            key = "darkMode"
        )
    }

    var appTheme: AppTheme by appThemeDelegate

    var darkMode: ThemeMode2 by darkModeDelegate

    /** The same settings under the names the screens read them by. */
    var darkModeSetting: ThemeMode2
        get() = darkMode
        set(value) {
            darkMode = value
        }

    val theme: AppTheme get() = appTheme

    val themeMode: ThemeMode2 get() = darkMode

    fun currentTheme(): AppTheme = appTheme

    fun themeMode(): ThemeMode2 = darkMode

    fun setTheme(value: AppTheme) {
        appTheme = value
    }

    /**
     * Like appIcon and appIcon(), each read queries the package manager again rather than reading
     * appIconSubject.
     */
    val currentAppIcon: AppIcon get() = getCurrentAppIcon()

    val appIcon: AppIcon get() = getCurrentAppIcon()

    fun appIcon(): AppIcon = getCurrentAppIcon()

    @VisibleForTesting
    fun clearThemeSettings() {
        ErrorLogger.log("Clearing all theme settings")
        preferences.edit {
            remove("appTheme")
            remove("darkMode")
        }
    }

    @JvmName("currentAppIconNow")
    fun getCurrentAppIcon(): AppIcon {
        // The first icon whose component is explicitly ENABLED wins; components left in the
        // manifest's default state do not count, so if none is ENABLED the result is DEFAULT.
        return AppIcon.entries.firstOrNull {
            context.packageManager.getComponentEnabledSetting(it.componentName) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        } ?: AppIcon.DEFAULT
    }

    @WorkerThread
    fun logCurrentTheme() {
        ErrorLogger.log("Current app theme: $appTheme")
        ErrorLogger.log("Current app dark mode: $darkMode")
    }

    val appIconChanges: Observable<AppIcon> get() = appIconSubject
    val appThemeChanges: Observable<AppTheme> get() = appThemeSubject
    val darkModeChanges: Observable<ThemeMode2> get() = darkModeSubject

    /* Sets new app icon and disables the others */
    fun setAppIcon(value: AppIcon) {
        // For any other brand this is a no-op and nothing is emitted.
        if (AppBrand.brand == AppBrand.PHOTOS) {
            AppIcon.entries.forEach {
                // Enables exactly the chosen component and disables all the others, so
                // getCurrentAppIcon then finds a single match.
                context.packageManager.setComponentEnabledSetting(
                    it.componentName,
                    if (it == value) {
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    } else {
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    },
                    PackageManager.DONT_KILL_APP
                )
            }
            // Emits the re-read state rather than value, so subscribers see what the package
            // manager actually reports.
            appIconSubject.onNext(getCurrentAppIcon())
        }
    }

    /**
     * Example: on first run with no "appThemeMigrated" flag, legacyTheme runs and its result is
     * written under key with the flag set to true; a later read of "MANTIS" makes enumValueOf
     * throw, and renamedValue turns it into GREEN.
     */
    private inline fun <reified T : Enum<T>> runMigration(
        key: String,
        defaultValue: T,
        renamedValue: (String) -> T? = { null },
        legacyTheme: () -> T
    ): T {
        val migrateKey = "${key}Migrated"
        val alreadyMigrated = preferences.getBoolean(migrateKey, false)
        if (!alreadyMigrated) {
            val legacyValue = legacyTheme()
            preferences.edit {
                putEnum(key, legacyValue)
                putBoolean(migrateKey, true)
            }
        }
        // A missing string yields defaultValue; this can only happen after the key has been
        // removed, because migration always writes it.
        val storedValue = preferences.getString(key, null) ?: return defaultValue
        return try {
            enumValueOf<T>(storedValue)
        } catch (e: IllegalArgumentException) {
            renamedValue(storedValue) ?: defaultValue
        }
    }

    companion object

    /**
     * setValue updates memory, then the new preferences, then the legacy pin-theme id, and emits
     * only after that, so subscribers never see a value that has not been persisted.
     */
    private class AppThemeDelegate(
        initialValue: AppTheme,
        private val manager: AppThemeManager,
        private val subject: Subject<AppTheme>,
        private val key: String
    ) : ReadWriteDelegate<Any?, AppTheme> {
        private var value = initialValue

        override operator fun getValue(thisRef: Any?, property: KProperty<*>): AppTheme = value
        override operator fun setValue(thisRef: Any?, property: KProperty<*>, value: AppTheme) {
            ErrorLogger.log("Setting ${property.name} to $value")
            this.value = value
            manager.preferences.edit { putEnum(key, value) }

            manager.legacyPreferences.edit {
                putInt("pref_pin_theme", AppTheme.getThemeId(value))
                // Migration prefers this key over pref_pin_theme, so it is removed to keep it from
                // shadowing the id just written.
                remove("prev_pref_pin_theme")
            }

            subject.onNext(value)
        }
    }

    /**
     * Mirrors AppThemeDelegate, but the legacy value is a boolean, so LIGHT and SYSTEM both write
     * false and cannot be told apart there.
     */
    private class DarkModeDelegate(
        initialValue: ThemeMode2,
        private val manager: AppThemeManager,
        private val subject: Subject<ThemeMode2>,
        private val key: String
    ) : ReadWriteDelegate<Any?, ThemeMode2> {
        private var value = initialValue

        override operator fun getValue(thisRef: Any?, property: KProperty<*>): ThemeMode2 = value
        override operator fun setValue(thisRef: Any?, property: KProperty<*>, value: ThemeMode2) {
            ErrorLogger.log("Setting ${property.name} to $value")
            this.value = value
            manager.preferences.edit { putEnum(key, value) }

            // Store the boolean value for backward compatibility
            manager.legacyPreferences.edit {
                putBoolean("pref_dark_mode", when (value) {
                    ThemeMode2.DARK -> true
                    else -> false
                })
            }

            subject.onNext(value)
        }
    }
}
