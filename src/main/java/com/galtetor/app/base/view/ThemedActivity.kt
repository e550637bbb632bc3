/*
 * Base activity that puts the user's light or dark style and chosen theme on top of each
 * activity's theme, recreates itself on resume when those preferences no longer match what was
 * applied, and colors the status bar. It also holds an Arguments object built in onCreate and
 * saved in onSaveInstanceState, exposes a FragmentLifecycleEvent lifecycle driven by ATTACH on
 * resume and DETACH on pause, and shows account-change toasts while resumed when DebugFlags is
 * enabled. Theme styles are applied in onApplyThemeResource whenever the framework sets the theme,
 * while onCreate does the redirect, arguments and window setup before calling super.
 */
package com.galtetor.app.base.view

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.os.Looper
import android.view.WindowManager
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.appcompat.widget.Toolbar
import com.galtetor.app.App
import com.galtetor.app.base.utilities.Arguments
import com.galtetor.app.frontdoor.FrontDoorActivity
import com.trello.rxlifecycle3.LifecycleProvider
import com.trello.rxlifecycle3.LifecycleTransformer
import com.trello.rxlifecycle3.RxLifecycle
import com.trello.rxlifecycle3.android.ActivityEvent
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import unnamed.AccentColorIds
import unnamed.BaseView
import unnamed.DebugFlags
import unnamed.DebugPreferences
import unnamed.DrawableIds
import unnamed.FragmentLifecycleEvent
import unnamed.Logger2
import unnamed.MvpView
import unnamed.ThemeColors
import unnamed.ThemeResources

abstract class ThemedActivity : RxAppCompatActivity(),
    BaseView, MvpView {
    @StyleRes
    @get:JvmName("appThemeResId")
    var themeResId: Int = 0
        private set
    /**
     * Whether the dark base style was applied last; also compared in onResume.
     */
    var nightTheme: Boolean = false
        private set
    /**
     * Null until onCreate builds it, so the argument accessors depend on onCreate having run.
     */
    private var arguments: Arguments? = null

    private var analyticsSubscription: Disposable? = null
    private val analyticsToastGate = DebugPreferences()

    private val disposables = CompositeDisposable()
    /**
     * As a BehaviorSubject it replays the latest ATTACH or DETACH to each new subscriber, so a
     * stream bound while resumed sees ATTACH at once.
     */
    private val lifecycleSubject: BehaviorSubject<FragmentLifecycleEvent> = BehaviorSubject.create<FragmentLifecycleEvent>()
    private val lifecycleProvider: LifecycleProvider<FragmentLifecycleEvent> = object : LifecycleProvider<FragmentLifecycleEvent> {
        // Ends the bound stream at whatever event FragmentLifecycleEvent.LIFECYCLE maps the latest
        // event to.
        override fun <T> bindToLifecycle(): LifecycleTransformer<T> =
            RxLifecycle.bind(lifecycleSubject, FragmentLifecycleEvent.LIFECYCLE)

        override fun <T> bindUntilEvent(event: FragmentLifecycleEvent): LifecycleTransformer<T> =
            RxLifecycle.bindUntilEvent(lifecycleSubject, event)

        // hide() stops callers from casting back to the subject and pushing their own events.
        override fun lifecycle(): Observable<FragmentLifecycleEvent> = lifecycleSubject.hide()
    }

    private fun subscribeToAnalytics() {
        if (DebugFlags.isEnabled()) {
            // After onPause clears the disposables this subscription is disposed, so the next
            // onResume starts a new one.
            if (analyticsSubscription?.isDisposed == false) return

            App.accountStore
                .accountChanges()
                .concatMap { Observable.just(it).delay(1, TimeUnit.SECONDS) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy ({ error ->
                    Logger2.ErrorLogger.logError(error, "error displaying analytics toast")
                }) { (event, properties) ->
                    if (analyticsToastGate.isShowAnalyticsToasts) {
                        Toast.makeText(
                            this,
                            "event=$event props=$properties",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }.also {
                    analyticsSubscription = it
                    disposables += it
                }
        }
    }

    fun <T> runInContext(action: Context.() -> T): T {
        return action(this)
    }

    fun mainScheduler(): Scheduler {
        return AndroidSchedulers.mainThread()
    }

    fun lifecycleEvents(): LifecycleProvider<ActivityEvent> {
        // The activity itself supplies ActivityEvent through RxAppCompatActivity; provideLifecycle
        // gives the separate FragmentLifecycleEvent provider.
        return this
    }

    fun startActivityFrom(intent: (Context) -> Intent) {
        startActivity(intent(this))
    }

    fun provideLifecycle(): LifecycleProvider<FragmentLifecycleEvent> {
        return lifecycleProvider
    }

    fun setupToolbar(toolbar: Toolbar) {
        toolbar.setNavigationIcon(DrawableIds.BACK)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Returns true if the activity should be recreated when the theme
     * preferences change while it is in the background, false otherwise.
     *
     * Always true by default.
     */
    open fun isThemeChangeEnabled(): Boolean = true

    @StyleRes
    open fun getDarkThemeRes(): Int {
        return ThemeResources.DARK
    }

    @StyleRes
    open fun getLightThemeRes(): Int {
        return ThemeResources.LIGHT
    }

    private fun applyAppTheme(theme: Resources.Theme) {
        val themePreferences = App.accountStore.themePreferences
        val nightTheme = themePreferences.isDarkMode()
        // The base light or dark style goes on first, and the chosen theme is then forced over it,
        // so the theme's attributes win where both set them.
        if (nightTheme) {
            theme.applyStyle(getDarkThemeRes(), true)
        } else {
            theme.applyStyle(getLightThemeRes(), true)
        }
        this.nightTheme = nightTheme
        themeResId = themePreferences.getTheme().style
        theme.applyStyle(themeResId, true)
    }

    fun resolveString(@StringRes resId: Int): String = getString(resId)

    override fun onApplyThemeResource(theme: Resources.Theme, resid: Int, first: Boolean) {
        // The framework applies resid first; the app styles then go on top of it.
        super.onApplyThemeResource(theme, resid, first)
        applyAppTheme(theme)
    }

    override fun onCreate(savedInstance: Bundle?) {
        Logger2.ErrorLogger.log("%s onCreate", javaClass.simpleName)
        // finish() does not end onCreate, so arguments, window setup and super.onCreate still run
        // after the redirect.
        if (!App.instance.component.initialized.get()) {
            Logger2.ErrorLogger.log("app is not initialized! redirecting to FrontDoorActivity")
            startActivity(FrontDoorActivity.createIntent(this))
            finish()
        }

        arguments = Arguments(this, savedInstance)

        window?.apply {
            // statusBarColor takes effect only once translucent status is cleared and the window
            // draws system bar backgrounds.
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = ThemeColors.getColor(this@ThemedActivity, AccentColorIds.PRIMARY)
        }

        subscribeToAnalytics()

        // super.onCreate runs last, after the redirect check, arguments and window setup.
        super.onCreate(savedInstance)
    }

    override fun onPause() {
        // DETACH is emitted before disposables are cleared and before super.onPause, so streams
        // bound to it end while the activity is still pausing.
        lifecycleSubject.onNext(FragmentLifecycleEvent.DETACH)
        disposables.clear()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        lifecycleSubject.onNext(FragmentLifecycleEvent.ATTACH)
        subscribeToAnalytics()

        // Check if Theme has changed
        val themePreferences = App.accountStore.themePreferences
        val newNightTheme: Boolean = themePreferences.isDarkMode()
        val newThemeResId = themePreferences.getTheme().style
        // For example, if dark mode was switched on elsewhere, nightTheme is false and
        // newNightTheme true, so the activity recreates unless a subclass returns false from
        // isThemeChangeEnabled.
        if (isThemeChangeEnabled() && (themeResId != newThemeResId || nightTheme != newNightTheme)) {
            // Posting defers recreate until after onResume has returned.
            android.os.Handler(Looper.getMainLooper()).post {
                recreate()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes the argument bundle, put values included, so after recreation Arguments reads it
        // in place of the intent extras.
        arguments?.saveState(outState)
    }

    /**
     * Throws if called before onCreate, and MissingArgumentException when the key has no value.
     */
    fun <T> getArgument(key: String): T = arguments!![key]

    /**
     * While arguments is unset this returns null, not default.
     */
    fun <T> getArgumentOrDefault(key: String, default: T?): T? = arguments?.getOrDefault(key, default)

    /**
     * Values put here survive recreation, because saveState writes this same bundle.
     */
    fun putIntArgument(key: String, value: Int) {
        arguments?.putInt(key, value)
    }

    fun putStringArgument(key: String, value: String) {
        arguments?.putString(key, value)
    }
}
