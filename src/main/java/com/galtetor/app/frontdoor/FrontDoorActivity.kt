/*
 * Entry screen that may show the system splash screen, paints the window and system bars in the
 * theme's primary colour, and leaves the choice of destination to FrontDoorPresenter, which calls
 * back through FrontDoorView. The splash is held by a keep-on-screen condition built from the
 * colour comparison and startPending. On exit, the splash applies window colours, sets splashDone
 * and runs pendingAction, which may be the rays view queued by showWelcome. The presenter starts
 * in onCreate, attaches in onResume and is disposed in onPause. The activity finishes itself in
 * onStop.
 */
package com.galtetor.app.frontdoor

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.splashscreen.SplashScreenViewProvider
import androidx.core.util.Pair
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.extensions.resolveDefaultThemeAttr
import com.galtetor.app.rewrite.redesign.onboarding.OnboardingPresenter
import com.galtetor.app.rewrite.redesign.onboarding.PvNoStoragePermissionActivity
import com.galtetor.app.rewrite.redesign.onboarding.PvWelcomeActivity
import com.galtetor.app.rewrite.redesign.onboarding.view.PvRaysBackgroundView
import unnamed.ColorRes2
import unnamed.FrontDoorBinding
import unnamed.FrontDoorPresenter
import unnamed.FrontDoorView
import unnamed.ThemeResources
import unnamed.ViewUtils
import unnamed.dpToPx

class FrontDoorActivity : AppCompatActivity(), FrontDoorView {

    companion object FrontDoorIntents {
        private val PENDING_INTENT = "pending_intent"
        private val SKIP_SPLASH = "skip_splash"

        /**
         * Every intent built here sets SKIP_SPLASH to true, so screens started this way bypass the
         * splash. The optional pendingIntent travels as a parcelable extra that getPendingIntent
         * reads back. CLEAR_TOP with NEW_TASK reuses an existing instance by clearing what sits
         * above it, and lets callers start the screen from a non-activity context.
         */
        fun createIntent(context: Context, pendingIntent: Intent? = null): Intent {
            return Intent(context, FrontDoorActivity::class.java)
                    .putExtra(SKIP_SPLASH, true)
                    .apply {
                        if (pendingIntent != null) {
                            putExtra(PENDING_INTENT, pendingIntent)
                        }
                    }
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        fun getPendingIntent(intent: Intent?): Intent? {
            // Returns null when the intent is null or carries no PENDING_INTENT extra.
            return intent?.getParcelableExtra(PENDING_INTENT)
        }
    }

    enum class FrontDoorState {
        NORMAL,
        APP_ROOT_MISSING,
        SERVICE_UNAVAILABLE,
        EXTERNAL_STORAGE_NOT_AVAILABLE,
        NO_STORAGE_PERMISSION
    }

    /**
     * This value is lazy, so it is resolved on first use. That may be applyWindowColors, called
     * from theme application during onCreate, before any other access.
     */
    private val primaryColor: Int by lazy { resolvePrimaryColor(this) }
    private val skipSplash: Boolean by lazy { shouldSkipSplash(this) }

    private lateinit var viewBinding: FrontDoorBinding
    private lateinit var presenter: FrontDoorPresenter

    /**
     * This is set only by the splash exit listener. showWelcome checks it to decide whether the
     * rays view can be added now or must wait.
     */
    private var splashDone = false
    /**
     * Setting this to true in showWelcome makes isNotPending return false, which releases the
     * splash.
     */
    private var startPending = false
    /**
     * Starts as a no-op. showWelcome may replace it, and the splash exit listener runs it once the
     * splash is done.
     */
    private var pendingAction: () -> Unit = ::emptyAction

    private fun emptyAction(): Unit = Unit

    private fun addRaysView(activity: FrontDoorActivity, view: PvRaysBackgroundView) {
        activity.viewBinding.root.addView(view, 0)
    }

    /**
     * The splash stays up while this returns true. That holds only while hasPrimaryColor is false
     * and no welcome start is pending.
     */
    private fun isNotPending(hasPrimaryColor: Boolean, activity: FrontDoorActivity): Boolean {
        return !hasPrimaryColor && !activity.startPending
    }

    private fun onSplashScreenExit(
        activity: FrontDoorActivity,
        hasPrimaryColor: Boolean,
        splashScreenViewProvider: SplashScreenViewProvider
    ) {
        // Colours and edge-to-edge are applied before the splash goes, so the window underneath
        // already matches. splashDone is set before pendingAction runs, so any later showWelcome
        // call adds its view directly.
        activity.applyWindowColors()
        activity.enableEdgeToEdge(navigationBarStyle = SystemBarStyle.dark(0))
        activity.splashDone = true
        activity.pendingAction()

        // When the splash colour differs from the primary colour, the splash fades out over 200
        // ms. Otherwise it matches the background and is removed at once.
        if (hasPrimaryColor) {
            splashScreenViewProvider.view.animate()
                .alpha(0f)
                .setDuration(200)
                .withEndAction { dismissSplash(splashScreenViewProvider) }
                .start()
        } else {
            splashScreenViewProvider.remove()
        }
    }

    private fun dismissSplash(provider: SplashScreenViewProvider) {
        provider.remove()
    }

    // Android 12 (API 31/32) always skips the splash screen.
    private fun shouldSkipSplash(activity: FrontDoorActivity) =
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.S || (Build.VERSION.SDK_INT == Build.VERSION_CODES.S_V2)) {
            true
        } else {
            (activity.intent.extras?.getBoolean(SKIP_SPLASH) == true)
        }

    private fun resolvePrimaryColor(activity: FrontDoorActivity): Int {
        // The rewrite flag for this screen picks the theme source. The colour is used for the
        // window, the system bars, the rays view and the splash comparison.
        if (App.instance.rewriteManager.shouldUseRewrite("FrontDoorActivity")) {
            return App.accountStore.themePreferences.getTheme().resolveDefaultThemeAttr(activity)
        }

        return App.settings.appearance.appTheme.getPrimaryColor(activity)
    }

    override fun onApplyThemeResource(theme: Resources.Theme, resid: Int, first: Boolean) {
        super.onApplyThemeResource(theme, resid, first)
        // Both hooks call applyWindowColors, so the colours land whichever of theme application or
        // window attachment happens first.
        applyWindowColors()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        applyWindowColors()
    }

    override fun onCreate(savedInstance: Bundle?) {
        // Reading the lazy value once here fixes it for this creation. setTheme and
        // installSplashScreen both have to run before super.onCreate to take effect.
        val skipSplash = skipSplash
        val splashScreen = if (skipSplash) {
            setTheme(ThemeResources.front_door)
            null
        } else {
            installSplashScreen()
        }

        super.onCreate(savedInstance)

        if (splashScreen != null) {
            // The splash fades out only when its colour differs from the front door background.
            val hasPrimaryColor = primaryColor != ContextCompat.getColor(this, ColorRes2.splash_background)
            // If the colours are equal, the splash stays until showWelcome sets startPending. If
            // they differ, the condition is false from the start and the splash exits right away.
            splashScreen.setKeepOnScreenCondition { isNotPending(hasPrimaryColor, this) }
            splashScreen.setOnExitAnimationListener { splashScreenViewProvider -> onSplashScreenExit(this, hasPrimaryColor, splashScreenViewProvider) }
        }

        val newBindings = FrontDoorBinding.inflate(layoutInflater)
        viewBinding = newBindings
        setContentView(newBindings.root)

        // The router receives this activity, the manifests and the request config. The presenter
        // is built and started once per creation, while attaching and disposing follow resume and
        // pause.
        presenter = FrontDoorPresenter(App.accountStore.permissionManager(), App.accountStore.adsManager(), App.appConfig, FrontDoorRouter(this, App.accountStore.manifests(), App.requestConfig))
        presenter.startFrontDoor()
    }

    override fun onPause() {
        super.onPause()
        presenter.dispose()
    }

    override fun onResume() {
        super.onResume()
        presenter.attach(this)
    }

    override fun onStop() {
        super.onStop()
        // Finishing on stop means this screen does not stay behind whatever it launched.
        finish()
    }

    private fun applyWindowColors() {
        // Because of the safe call, nothing happens while the activity has no window yet.
        window?.let {
            it.setBackgroundDrawable(ColorDrawable(primaryColor))
            it.statusBarColor = primaryColor
            it.navigationBarColor = primaryColor
        }
    }

    override fun showNoStoragePermission() {
        PvNoStoragePermissionActivity.start(this)
    }

    /**
     * Users who no longer need the tutorial go straight to the welcome screen with no transition.
     * Otherwise startPending is set, and the welcome screen opens with a shared-element
     * transition. When the splash was not skipped, that transition also carries a rays background
     * that fades in first.
     */
    override fun showWelcome() {
        val pendingIntent = PvWelcomeActivity.createIntent(this)
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        val hasOnboarded = !OnboardingPresenter.shouldShowTutorial(this)
        if (hasOnboarded) {
            startActivity(pendingIntent)
        } else {
            startPending = true
            if (!skipSplash) {
                val background = PvRaysBackgroundView(this, primaryColor).apply {
                    layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        .apply {
                            // The negative margin extends the rays view 150 dp past the bottom
                            // edge of the root.
                            bottomMargin = -this@FrontDoorActivity.dpToPx(150f).toInt()
                        }
                    // The view starts hidden so that fadeIn can reveal it once it is attached.
                    ViewUtils.hide(this)
                }

                if (background.isAttachedToWindow) {
                    ViewUtils.fadeIn(background, 150L) {
                        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            this@FrontDoorActivity,
                            Pair(viewBinding.icon, "icon"),
                            Pair(background, "background")
                        ).toBundle()
                        startActivity(pendingIntent, options)
                    }
                } else {
                    // The fade and the welcome start wait until the view is attached to the
                    // window.
                    background.addOnAttachStateChangeListener(
                        object : View.OnAttachStateChangeListener {
                            override fun onViewAttachedToWindow(view: View) {
                                // The listener removes itself on first attach, so the fade and the
                                // startActivity call happen only once.
                                background.removeOnAttachStateChangeListener(this)
                                ViewUtils.fadeIn(view, 150L) {
                                    val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                        this@FrontDoorActivity,
                                        Pair(viewBinding.icon, "icon"),
                                        Pair(background, "background")
                                    ).toBundle()
                                    startActivity(pendingIntent, options)
                                }
                            }
                            override fun onViewDetachedFromWindow(view: View) {
                            }
                        },
                    )
                }

                // The rays view is added only once the splash screen has gone.
                if (splashDone) {
                    // Index 0 puts the rays view behind the existing content of the root.
                    viewBinding.root.addView(background, 0)
                } else {
                    // The view is queued for the splash exit listener, which calls addRaysView
                    // after marking splashDone.
                    pendingAction = { addRaysView(this, background) }
                }
            } else {
                // When the splash is skipped, there is no rays view and only the icon takes part
                // in the transition.
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, viewBinding.icon, "icon").toBundle()
                startActivity(pendingIntent, options)
            }
        }
    }
}
