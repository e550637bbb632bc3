/*
 * Drives the welcome screen as the view half of a WelcomePresenter: button clicks go to the
 * presenter, and the presenter calls back to show loading, switch to a sharing variant, open the
 * email verification stack or start the next activity. On the Morpheus flavor, creation may also
 * lay a full-screen PIN calculator over the screen with a spotlight on its image. Clicking that
 * target fades the overlay out, FadeOutListener removes it, and a preference flag is saved so the
 * tutorial is not shown again.
 */
package com.galtetor.app.accountentry

import android.annotation.SuppressLint
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.view.ViewCompat

import com.getkeepsafe.morpheus.R
import com.galtetor.app.App
import com.galtetor.app.accountentry.standardlogin.EnterEmailActivity
import com.galtetor.app.accountentry.standardlogin.VerifyCodeActivity

import unnamed.AnalyticsEvents
import unnamed.AppFlavor
import unnamed.BasePresenterActivity
import unnamed.CalculatorView
import unnamed.ContextCompat2
import unnamed.Flavor
import unnamed.LockType
import unnamed.Prefs
import unnamed.SpotlightTarget
import unnamed.SpotlightView
import unnamed.TintedIconDrawable
import unnamed.WelcomePresenter
import unnamed.WelcomeView
import unnamed.handleOptionsItem
import unnamed.setVisible

class WelcomeActivity : BasePresenterActivity<WelcomeView, WelcomePresenter>(), WelcomeView  {
    /**
     * Set when the tutorial overlay is added and never cleared, so it also marks that this
     * instance has already shown the tutorial.
     */
    private var tutorialView: CalculatorView? = null
    private var tutorialSequence: SpotlightView? = null

    override fun createPresenter(): WelcomePresenter {
        // The presenter is built from the app core's primary account and the current session.
        return App.Companion.let { WelcomePresenter(it.core().accounts().primaryAccount(), it.session()) }
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.welcome_activity)
        App.Companion.run {
            // Logs the welcome view with the current install state attached as a property.
            analytics().track(AnalyticsEvents.WELCOME_VIEWED, "install state" to core().installState().get())
        }

        // The subtitle starts out visible; showSharingWelcome hides it again.
        findViewById<TextView>(R.id.subtitle).visibility = View.VISIBLE
        findViewById<Button>(R.id.primary).setOnClickListener { presenter().onPrimaryClicked() }
        findViewById<Button>(R.id.secondary).setOnClickListener { presenter().onSecondaryClicked() }
        findViewById<Button>(R.id.switchboard_btn).setVisible(false)

        showMorpheusTutorial()

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = handleOptionsItem(item.itemId, this)

    // Overlays the calculator once and points the user at it until the tutorial is finished.
    fun showMorpheusTutorial() {
        if (AppFlavor.get() != Flavor.MORPHEUS) return
        if (tutorialView != null) return
        // The saved flag is written only from onTargetClicked, and it keeps the tutorial from
        // coming back on later launches.
        if (Prefs.getFlag(this, "morpheus-tutorial-finished")) return

        val tutorial = CalculatorView(this, LockType.PIN)
        tutorialView = tutorial
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val content = findViewById<FrameLayout>(android.R.id.content)
        // The overlay goes into the activity's root content frame at full size so it covers the
        // welcome layout; the same frame is later passed to FadeOutListener to remove it.
        content.addView(tutorial.rootView(), params)

        // Not dismissible, so the spotlight ends only through onTargetClicked.
        val builder = SpotlightTarget.create(
            tutorial.rootView().findViewById<ImageView>(R.id.content_image),
            localizedString(R.string.mp_onboarding_step_1_title),
            localizedString(R.string.mp_onboarding_step_1_description)
        ).backgroundColor(R.color.theme_default_primary)
            .targetColor(R.color.white)
            .dismissible(false)

        tutorialSequence = SpotlightView.show(this, builder, object : SpotlightView.Listener {
            override fun onCancelled(sequence: SpotlightView?) { }

            override fun onTargetClicked(sequence: SpotlightView) {
                // There is nothing to fade if the overlay was never created.
                val view = tutorialView?.rootView() ?: return
                // Fades to transparent over 500 ms; the view leaves the content frame only when
                // the fade ends.
                ViewCompat.animate(view)
                    .alpha(0.0f)
                    .setDuration(500)
                    .setListener(FadeOutListener(content))
                    .start()

                tutorialSequence?.dismiss(true)
                // The flag is saved only after the target is clicked, so leaving the screen before
                // that shows the tutorial again next time.
                Prefs.setFlag(this@WelcomeActivity, "morpheus-tutorial-finished", true)
            }
        })
    }
    companion object {
        fun createIntent(context: Context): Intent = Intent(context, WelcomeActivity::class.java)
    }

    override fun showSharingWelcome() {
        findViewById<ImageView>(R.id.icon).setImageDrawable(TintedIconDrawable(
                this@WelcomeActivity, R.drawable.album_cover_gift_88_dp, ContextCompat2.color(this@WelcomeActivity, R.color.theme_default_primary)))
        findViewById<TextView>(R.id.title).setText(R.string.sharing_welcome_title)
        findViewById<TextView>(R.id.subtitle).visibility = View.GONE
    }

    override fun setLoading(loading: Boolean) {
        findViewById<ProgressBar>(R.id.progress_bar).setVisible(loading)
        // Both buttons are disabled while loading, so the presenter gets no repeated clicks in the
        // meantime.
        findViewById<Button>(R.id.primary).isEnabled = !loading
        findViewById<Button>(R.id.secondary).isEnabled = !loading
    }

    override fun showEmailVerification() {
        // Starts both activities as one stack: VerifyCodeActivity ends up on top, with
        // EnterEmailActivity behind it for Back.
        TaskStackBuilder.create(this)
                .addNextIntent(Intent(this, EnterEmailActivity::class.java))
                .addNextIntent(Intent(this, VerifyCodeActivity::class.java))
                .startActivities()
    }

    override fun startNextActivity(intent: Intent, shouldFinish: Boolean) {
        startActivity(intent)
        // Finishing takes the welcome screen off the back stack when the presenter asks for it.
        if (shouldFinish) finish()
    }
}
