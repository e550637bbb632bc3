package com.galtetor.app.rewrite.redesign.onboarding

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import com.galtetor.app.App
import com.galtetor.app.frontdoor.FrontDoorActivity
import unnamed.AppTheme
import unnamed.DecoyMode
import unnamed.LocalServers
import unnamed.R
import unnamed.ViewIds
import unnamed.waitFor

/** Test helpers: drive screens as a user would, on an install granted its permissions ([unnamed.grantPermissions]). */
object Screens {
    fun <T : Activity> open(type: Class<T>, intent: Intent): T = Robolectric.buildActivity(type, intent).setup().get()

    /** Starts the app from the launcher: the front door, then the screen it opens. */
    fun launch(): ActivityController<out Activity> {
        val app = RuntimeEnvironment.getApplication()
        val next = next(open(FrontDoorActivity::class.java, FrontDoorActivity.createIntent(app)))!!
        return Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup()
    }

    /**
     * An account's way in on a new install: from the launcher to the welcome, its login with the account's email, then the code
     * the [servers] mailed to it; returns the screen the login opens next.
     */
    fun logIn(email: String, servers: LocalServers): Intent? {
        val welcome = launch().get()
        welcome.findViewById<View>(R.id.skipButton).performClick()
        val login = open(PvLoginActivity::class.java, next(welcome)!!)
        login.findViewById<TextView>(R.id.emailInput).text = email
        login.findViewById<View>(R.id.submitButton).performClick()
        val code = open(PvAccessCodeActivity::class.java, next(login)!!)
        code.findViewById<TextView>(ViewIds.email_input).text = servers.accounts.mailedCode(email)
        code.findViewById<View>(ViewIds.progress_button).performClick()
        return next(code)
    }

    /** The screen [activity] starts next (the last of a stack), once background work lets it. */
    fun next(activity: Activity, seconds: Int = 20): Intent? {
        var started = emptyList<Intent>()
        waitFor(seconds) { started = generateSequence { shadowOf(activity).nextStartedActivity }.toList(); started.isNotEmpty() }
        return started.lastOrNull()
    }

    /** Taps the shown views labelled with each of [labels] in turn, each once it shows. */
    fun tap(root: View, vararg labels: String) = labels.forEach { label ->
        var key: View? = null
        check(waitFor(5) { key = find(root) { it is TextView && it.isShown && it.text.toString() == label }; key != null }) { "no $label" }
        key!!.performClick()
    }

    fun find(view: View, match: (View) -> Boolean): View? = if (match(view)) view
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), match) } }

    /**
     * A fresh install's way in: the front door → welcome → tour: PIN, theme → signup against the server stand-ins,
     * which unlocks the app. (The signup then opens the vault as a task stack, which the host does not record.)
     */
    fun onboard(email: String, pin: String = "1234", theme: AppTheme? = null) {
        val app = RuntimeEnvironment.getApplication()
        val door = open(FrontDoorActivity::class.java, FrontDoorActivity.createIntent(app))
        val welcome = open(PvWelcomeActivity::class.java, next(door)!!)
        welcome.findViewById<View>(R.id.tourButton).performClick()
        val pinScreen = open(PvCreatePinActivity::class.java, next(welcome)!!)
        val keys = pin.map { it.toString() }.toTypedArray()
        tap(pinScreen.window.decorView, *keys, "OK", *keys, "OK")
        val themeScreen = open(PvSetThemeActivity::class.java, next(pinScreen)!!)
        theme?.let { tap(themeScreen.window.decorView, it.title) }
        themeScreen.findViewById<View>(R.id.nextButton).performClick()
        val signup = open(PvSignupActivity::class.java, next(themeScreen)!!)
        signup.findViewById<TextView>(R.id.emailInput).text = email
        signup.findViewById<View>(R.id.buttonNext).performClick()
        check(waitFor { App.settings.accountPinSync.isPasswordForVault(pin, DecoyMode.REAL) }) { "the signup did not finish" }
        // The signup's last steps (unlock, onboarding complete) follow on the main thread.
        waitFor(2) { false }
    }
}
