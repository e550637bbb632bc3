/*
 * Shows a screen asking the user to confirm an email address, acting as the view for
 * VerifyEmailPresenter. The isBlocking extra set by the Launcher chooses the analytics source,
 * "popup" or "hint", and whether the show is counted in shared preferences. Typing forwards the
 * text to the presenter, which toggles the confirm button through setSwitchEnabled. Confirming
 * submits the address, and showEmailSent stores a confirmed flag and closes the screen. On every
 * resume a lock-screen view is rebuilt and shown over the content, and its PIN entry starts a
 * sync.
 */
package com.galtetor.app.accountentry.verifyinterstitial

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.activity.enableEdgeToEdge
import androidx.core.content.edit
import com.galtetor.app.App
import com.galtetor.app.base.mvp.BasePresenterPrivateActivity
import com.galtetor.app.lockscreen.resetpassword.PasswordResetActivity
import unnamed.AccountPinActions
import unnamed.AnalyticsEvent
import unnamed.BaseLockScreenView
import unnamed.DebugFlags
import unnamed.EmailSettingsView
import unnamed.Layouts
import unnamed.LockScreenTheme
import unnamed.LockScreenView2
import unnamed.MenuIcons
import unnamed.Strings
import unnamed.VerifyEmailPresenter
import unnamed.extra
import unnamed.getCloseButton
import unnamed.getConfirmButton
import unnamed.getEmailEditText
import unnamed.sharedPreferences
import unnamed.textOf
import unnamed.AnalyticsEvents

class VerifyEmailInterstitialActivity: BasePresenterPrivateActivity<EmailSettingsView, VerifyEmailPresenter>(), EmailSettingsView {

    /**
     * Read from the extra written by createIntent, where it defaults to false.
     */
    val isBlocking: Boolean by extra("isBlocking")
    /**
     * Only set in onResume, so reading it before the first resume throws.
     */
    lateinit var lockScreenContainer: LockScreenView2

    companion object Launcher {
        fun createIntent(context: Context, isBlocking: Boolean = false): Intent {
            val intent = Intent(context, VerifyEmailInterstitialActivity::class.java)
            intent.putExtra("isBlocking", isBlocking)
            return intent
        }
    }

    override fun createPresenter() = VerifyEmailPresenter()
    override fun getLayoutId() = Layouts.activity_verify_email_interstitial

    override fun setSwitchEnabled(isEnabled: Boolean) {
        getConfirmButton().isEnabled = isEnabled
    }

    override fun showEmailAddress(email: String) {
        // setText also fires the TextWatcher added in onCreate, so the presenter sees the
        // prefilled address; the selection puts the cursor after the last character.
        getEmailEditText().setText(email)
        getEmailEditText().setSelection(email.length)
    }

    override fun showEmailSent() {
        // Stored in the same preferences file that holds the blocking-show count and timestamp.
        sharedPreferences("VerifyEmailInterstitialActivity").edit {
            putBoolean("key_has_confirmed_email", true)
        }
        finish()
    }

    override fun onCreate(savedInstance: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstance)

        val source = if (isBlocking) "popup" else "hint"
        App.appConfig.trackWithParams(AnalyticsEvents.verifyEmailBlockView, "source" to source)

        getCloseButton().setOnClickListener {
            App.appConfig.track(AnalyticsEvents.verifyEmailBlockClose)
            onBackPressed()
        }
        // Every edit passes the whole current text to the presenter rather than the changed range.
        getEmailEditText().addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                presenter.onEmailChanged(getEmailEditText().textOf())
            }
        })
        getConfirmButton().setOnClickListener {
            // Disabled before submitting so repeated taps cannot submit twice; it stays off until
            // setSwitchEnabled(true) is called.
            getConfirmButton().isEnabled = false
            presenter.submitEmail(getEmailEditText().textOf(), source)
        }

        // Only blocking shows are recorded, and a non-blocking show opens an edit that writes
        // nothing. The count is read before this edit is applied, so the first blocking show
        // stores 1 and the next stores 2.
        sharedPreferences("VerifyEmailInterstitialActivity").edit {
            if (isBlocking) {
                putLong("key_last_shown_timestamp", System.currentTimeMillis())
                val viewCount = sharedPreferences("VerifyEmailInterstitialActivity").getInt("key_interstitial_view_count", 0)
                putInt("key_interstitial_view_count", viewCount+1)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val lockStatusType = App.api.lockStatus.blockingGet()
        val currentTheme = App.accountStore.themePreferences.getTheme()
        // The DEFAULT theme gets the default background; any other theme gets the alternate one.
        val backgroundId = if (currentTheme == LockScreenTheme.DEFAULT) {
            MenuIcons.lock_background_default
        } else {
            MenuIcons.lock_background_alternate
        }
        // A new lock view is built on each resume, replacing the one from the previous resume.
        lockScreenContainer = LockScreenView2(
            this,
            showEntryAnimation = true,
            theme = currentTheme,
            logo = backgroundId,
            passwordStorage = App.pinPreferences,
            lockScreenSettings = App.eventLogger,
            accountPinActions = AccountPinActions(
                    App.accountStore.accountManifests.manifestV2.createAccountAuth(),
                    App.httpClient,
                    App.instance,
                    DebugFlags.isDebug()
            ),
            commonLogin = App.api,
            analytics = App.appConfig,
            buildConfigApplicationId = "com.getkeepsafe.morpheus",
            isDebug = DebugFlags.isDebug()
        )
        lockScreenContainer.setDismissAction {
            startActivity(PasswordResetActivity.createIntent(this))
        }
        lockScreenContainer.showInstructions(resources.getString(Strings.be_studio_enter_version_label))
        lockScreenContainer.applyPinSyncStatus(lockStatusType)
        lockScreenContainer.callback = (object : BaseLockScreenView.LockListener {
            override fun onEntryChanged(entry: String) { }

            // A submitted entry first shows sync progress, then hands the entry to
            // App.updateCachedValue.
            override fun onEntrySubmitted(entry: String) {
                showSyncStarted()
                App.updateCachedValue(entry)
            }

            // Back from the lock view finishes the whole interstitial, not just the lock view.
            override fun onBackPressed() {
                finish()
            }
        })
        var lockScreenLayout = lockScreenContainer.rootLayout
        showLockView(lockScreenLayout, lockScreenContainer)
    }
}
