/*
 * Runs a settings screen for lock-screen behaviour: lock type, changing the PIN, the face-down
 * action, hiding touches, fingerprint unlock and PIN timeout. Row clicks go to a
 * LockScreenPresenter2, which reports back through the LockSettingsView overrides here to set
 * switches, titles and dialogs. Two rows open a lock view built over the screen: one verifies the
 * current entry and then offers lock types, and the other takes a new PIN and saves it to the
 * server before updating local stores. The PIN save is held in a field and disposed on destroy,
 * along with the presenter's own subscription.
 */
package com.galtetor.app.settings.lockscreen

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.galtetor.app.App
import com.galtetor.app.base.view.SlidingPrivateActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.net.MalformedURLException
import java.net.URISyntaxException
import java.net.URL
import unnamed.AccountFeature
import unnamed.AppBrand
import unnamed.AnalyticsEvent
import unnamed.AnalyticsEvent2
import unnamed.AppPickerDialog
import unnamed.BaseLockScreenView
import unnamed.ColorIds
import unnamed.AlertDialogs
import unnamed.DebugFlags
import unnamed.DrawableIds
import unnamed.LayoutIds
import unnamed.LockScreenView
import unnamed.LockType
import unnamed.LockScreenPinView
import unnamed.LockScreenPresenter2
import unnamed.LockScreenView2
import unnamed.LockSettingsView
import unnamed.LockType2
import unnamed.Theme
import unnamed.LockTypeAdapter
import unnamed.Logger2
import unnamed.Schedulers2
import unnamed.SingleChoiceAdapter
import unnamed.StringRes2
import unnamed.ViewIds
import unnamed.dismissSafely
import unnamed.facedown_lock_action_container
import unnamed.facedown_lock_action
import unnamed.facedown_lock_button
import unnamed.facedown_lock_switch
import unnamed.facedown_lock_action_title
import unnamed.fingerprint_unlock_button
import unnamed.fingerprint_unlock_container
import unnamed.fingerprint_unlock_switch
import unnamed.hide_touches_button
import unnamed.hide_touches_switch
import unnamed.change_lock_container
import unnamed.lock_screen_timeout_button
import unnamed.lock_screen_timeout_container
import unnamed.lock_screen_timeout_switch
import unnamed.change_lock
import unnamed.lock_type_container
import unnamed.lock_type
import unnamed.showSafely
import unnamed.toolbar
import unnamed.AnalyticsEvents

class LockScreenSettingsActivity : SlidingPrivateActivity(), LockSettingsView {
    companion object {
        /**
         * Builds the launch intent; with FLAG_ACTIVITY_CLEAR_TOP, an instance already in the task
         * is brought forward and the activities above it are cleared, rather than a second copy
         * being stacked.
         */
        fun newIntent(context: Context): Intent {
            val intent = Intent(context, LockScreenSettingsActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            return intent
        }
    }

    /**
     * Created in onCreate with this activity as both context and view, so it must not be read
     * before onCreate has run.
     */
    lateinit var presenter: LockScreenPresenter2

    /**
     * Holds the lock-type list dialog that is showing, so showLockChoice and showSetPasswordPrompt
     * can close it before opening another.
     */
    private var lockTypeDialog: AlertDialog? = null
    /**
     * Holds the face-down action list dialog that is showing, so showSingleChoice and
     * showLockScreen2 can close it.
     */
    private var valueDialog: AlertDialog? = null
    /**
     * Assigned only in the change-PIN click handler; changePinCallback reads it, and that handler
     * assigns it before attaching the callback, which keeps the read after the assignment.
     */
    private lateinit var changePinContainer: LockScreenPinView
    /**
     * Assigned on each click of the lock-type row, so every click builds a fresh view.
     */
    private lateinit var changeLockTypeContainer: LockScreenView2
    /**
     * The pending PIN save from changePinCallback; each new entry replaces it, and onDestroy
     * disposes whatever is still held.
     */
    private var subscription: Disposable? = null

    override fun onCreate(savedInstance: Bundle?) {
        // Called before super.onCreate so the window is set up for edge-to-edge before the base
        // class inflates the layout.
        enableEdgeToEdge()
        super.onCreate(savedInstance)

        presenter = LockScreenPresenter2(this, this)

        lock_type_container.setOnClickListener {
            // Waits for the current lock status before building the view, because
            // applyPinSyncStatus on the next lines needs it.
            val lockStatus = App.apiClient.lockStatus.blockingGet()
            val theme = App.accountStore.themePreferences.getTheme()
            // The background is picked by theme: Theme.DEFAULT gets the default lock drawable, and
            // every other theme gets the alternate one.
            changeLockTypeContainer = LockScreenView2(
                    this,
                    theme = theme,
                    logo = if (theme == Theme.DEFAULT) DrawableIds.lockBackgroundDefault else DrawableIds.lockBackgroundAlternate,
                    commonLogin = App.apiClient,
                    analytics = App.analytics,
                    passwordStorage = App.morpheusConfig,
                    accountPinActions = App.settings.accountPinActions,
                    lockScreenSettings = App.eventLogger,
                    buildConfigApplicationId = "com.getkeepsafe.morpheus",
                    isDebug = DebugFlags.isDebug(),
                    from = "lockscreen_settings")
            changeLockTypeContainer.showInstructions(resources.getString(StringRes2.lock_screen_verify_pin_title))
            changeLockTypeContainer.applyPinSyncStatus(lockStatus)
            // Once the entry verifies, changeLockTypeCallback moves the user on to choosing a lock
            // type.
            changeLockTypeContainer.callback = changeLockTypeCallback
            showLockView(changeLockTypeContainer.rootLayout, changeLockTypeContainer)
        }

        change_lock_container.setOnClickListener {
            // The analytics event is sent before the lock status is read or the view is built.
            presenter.trackLockTypeShown()

            val lockStatus = App.apiClient.lockStatus.blockingGet()
            val theme = App.accountStore.themePreferences.getTheme()
            // The lambdas passed here only send analytics events tagged "from"
            // lockscreen_settings; the actual save happens in changePinCallback once an entry is
            // complete.
            changePinContainer = LockScreenPinView(
                    this,
                    theme = theme,
                    logo = if (theme == Theme.DEFAULT) DrawableIds.lockBackgroundDefault else DrawableIds.lockBackgroundAlternate,
                    passwordStorage = App.morpheusConfig,
                    pinSyncStatus = lockStatus,
                    accountPinActions = App.settings.accountPinActions,
                    buildConfigApplicationId = "com.getkeepsafe.morpheus",
                    lockScreenSettings = App.eventLogger,
                    trackPinOpen = {
                        App.analytics.track(AnalyticsEvent2.PIN_ACCEPTED,
                                "type" to App.eventLogger.lockType.name,
                                "unlock attempts" to App.eventLogger.numberOfTries,
                                "from" to "lockscreen_settings",
                                "source" to "legacy")
                    },
                    trackPinError = {
                        App.analytics.track(AnalyticsEvent2.PIN_REJECTED,
                                "type" to App.eventLogger.lockType.name,
                                "unlock attempts" to App.eventLogger.numberOfTries,
                                "from" to "lockscreen_settings")
                    },
                    trackShowBreakinTimeout = {
                        App.analytics.track(AnalyticsEvents.PIN_RESET,
                                "type" to App.eventLogger.lockType.name,
                                "from" to "lockscreen_settings")
                    },
                    trackConfirmPin = {
                        presenter.trackLockTypeSelected()
                    },
                    trackChangePinType = { newType ->
                        App.analytics.track(AnalyticsEvents.LOCK_TYPE_CHANGED,
                                "type" to newType.name,
                                "from" to "lockscreen_settings")
                    },
                    trackPinMismatch = {
                        App.analytics.track(AnalyticsEvents.LOCK_TYPE_KEPT,
                                "type" to App.eventLogger.lockType.name,
                                "from" to "lockscreen_settings")
                    })
            changePinContainer.applyPinSyncStatus(lockStatus)
            // The callback is attached only after changePinContainer is assigned, because its
            // onEntryComplete reads that field.
            changePinContainer.callback = changePinCallback
            showLockView(changePinContainer.rootLayout, changePinContainer)
        }

        facedown_lock_button.setOnClickListener {
            presenter.toggleVisibility()
        }

        facedown_lock_action_container.setOnClickListener {
            presenter.showActionChoices()
        }

        hide_touches_button.setOnClickListener {
            presenter.toggleSecureFlag()
        }

        fingerprint_unlock_button.setOnClickListener {
            presenter.onTouchIdClicked()
        }

        lock_screen_timeout_button.setOnClickListener {
            presenter.onPinTimeoutClicked()
        }

        toolbar.setTitle(StringRes2.title__lock_screen_settings)
        setupToolbar(toolbar)

        // hide pin timeout option if the account can't use the feature
        if (!AppBrand.current.canUseFeature(AccountFeature.PIN_TIMEOUT)) {
            // GONE removes the row from layout, not just from view, so the rows below it close the
            // gap.
            lock_screen_timeout_container.visibility = View.GONE
        }
    }

    override fun getLayoutId(): Int = LayoutIds.activity_lock_screen_settings

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        // A PIN save still running when the screen is only paused finishes and stores the new PIN
        // here as well; disposing it at destroy keeps its callbacks off the views once the screen
        // is gone.
        subscription?.dispose()
        // Clears the presenter's own subscription as well, so neither stream can reach this
        // activity's views after destroy.
        presenter.disposeSubscription()
        super.onDestroy()
    }

    override fun onResumeUnlocked() {
        super.onResumeUnlocked()
        presenter.trackOpenedScreen()
    }

    override fun clearSelection() {
        // A null dialog means none could be created, and the method returns without attaching a
        // listener.
        val dialog = AlertDialogs.createInputDialog(this, StringRes2.settings_lock_screen_open_app_dialog_title, StringRes2.settings_lock_screen_open_app_dialog_placeholder)
                ?: return
        // The field may be missing, so the read below falls back to "null" text through toString;
        // the checks after it still apply to that text.
        val inputText: EditText? = dialog.findViewById(ViewIds.et_dialog_text_input)
        inputText?.requestFocus()

        val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveButton.setOnClickListener {
            // Trimming every character up to and including a space removes leading and trailing
            // spaces as well as control characters.
            val text = inputText?.text.toString().trim { it <= ' ' }
            var targetUri = text

            if (!targetUri.startsWith("http://") && !targetUri.startsWith("https://")) {
                targetUri = "http://" + targetUri
            }

            // The check is both URL and URI parsing; a failure at either step shows the same
            // invalid toast and keeps the dialog open.
            try {
                URL(targetUri).toURI()
            } catch (urle: MalformedURLException) {
                Toast.makeText(this, StringRes2.settings_lock_screen_url_invalid, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            } catch (urise: URISyntaxException) {
                Toast.makeText(this, StringRes2.settings_lock_screen_url_invalid, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (!targetUri.contains(".")) {
                Toast.makeText(this, StringRes2.settings_lock_screen_url_invalid, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // The dialog is dismissed only on this path, after the presenter has the URL; every
            // failure path leaves it open for another try.
            presenter.selectOpenWebAction(targetUri)
            dialog.dismissSafely()
        }
    }

    override fun showOptions() {
        val dialog = AppPickerDialog(this)
        dialog.setTitle(StringRes2.settings_lock_screen_select_app_dialog_title)
        dialog.showSafely()
        // The listener is set after showSafely, and a pick both hands the app to the presenter and
        // closes the picker.
        dialog.setOnAppSelectedListener {
            presenter.selectOpenAppAction(it)
            dialog.dismissSafely()
        }
    }

    override fun hideOptions() {
        super.showSyncStarted()
    }

    override fun showSingleChoice(values: Array<String>, currentSelection: String) {
        valueDialog?.dismissSafely()

        // The preselected row is the index of currentSelection: with values ["Off","Open app"] and
        // "Open app", it is 1; with a value not in the list, it falls back to 0.
        val selectedIndex = values.indices.firstOrNull { values[it] == currentSelection } ?: 0
        val adapter = SingleChoiceAdapter(values, selectedIndex)
        // Tapping a row only moves the adapter's selection; the choice reaches the presenter only
        // through the positive button below.
        valueDialog = AlertDialogs.createListDialog(this, StringRes2.settings_lock_screen_facedown_mode_dialog_title,
                adapter, selectedIndex) { dialog, which ->
            adapter.setSelection(which)
        }

        // If no dialog was created, there is no button to wire, and the method returns.
        val dialog = valueDialog ?: return
        val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveButton.setOnClickListener {
            // The dialog is not dismissed here; showLockScreen2 closes valueDialog when the
            // presenter calls it.
            val selected = adapter.selectedItem as String
            presenter.onActionSelected(selected)
        }
    }

    override fun showLockChoice(values: Array<LockType2>, currentSelection: Int) {
        lockTypeDialog?.dismissSafely()
        val adapter = LockTypeAdapter(values, currentSelection)
        lockTypeDialog = AlertDialogs.createListDialog(this, StringRes2.title__lock_settings, adapter, currentSelection) { dialogInterface, which ->
            adapter.setSelection(which)
        }

        val dialog = lockTypeDialog ?: return
        val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveButton.setOnClickListener {
            // The cast relies on LockTypeAdapter holding LockType2 items, which it does since it
            // was built from values.
            val selected = adapter.selectedItem as LockType2
            presenter.onLockTypeSelected(selected)
            // This dismisses whatever lockTypeDialog holds when the button is pressed.
            lockTypeDialog?.dismiss()
        }
    }

    override fun setLockType(lockType: LockType2) {
        // Shows an info dialog first, and the lock-type choice opens only from its positive
        // button, which is relabelled as Next.
        val dialog = AlertDialogs.createOkCancelDialogRes(this, StringRes2.settings_lock_screen_lock_type_dialog_info) ?: return

        val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveButton.setText(StringRes2.btn_next)
        positiveButton.setOnClickListener {
            presenter.showLockTypeDialog(lockType)
            dialog.dismiss()
        }
    }

    override fun setChecked2(value: Boolean) {
        lock_screen_timeout_switch.isChecked = value
    }

    override fun setToggled(value: Boolean) {
        fingerprint_unlock_switch.isChecked = value
    }

    /**
     * The action row and its title are enabled only while the face-down switch is on, so the
     * action can be chosen only with the feature enabled.
     */
    override fun setEnabled6(value: Boolean) {
        facedown_lock_switch.isChecked = value
        facedown_lock_action.isEnabled = value
        facedown_lock_action_title.isEnabled = value
    }

    override fun setHidden(hide: Boolean) {
        hide_touches_switch.isChecked = hide
    }

    /**
     * Shows or removes the fingerprint row itself, unlike setToggled, which only sets its switch.
     */
    override fun setSelected(value: Boolean) {
        if (value) {
            fingerprint_unlock_container.visibility = View.VISIBLE
        } else {
            fingerprint_unlock_container.visibility = View.GONE
        }
    }

    override fun showSetPasswordPrompt() {
        lockTypeDialog?.dismissSafely()
    }

    override fun showLockScreen2() {
        valueDialog?.dismissSafely()
    }

    /**
     * The given text becomes the label of the face-down action row.
     */
    override fun showMessage(string: String) {
        facedown_lock_action.text = string
    }

    override fun showLockTypeTitle(@StringRes lockType: Int) {
        lock_type.setText(lockType)
    }

    override fun showTypeTitle(@StringRes type: Int) {
        change_lock.setText(type)
    }

    /**
     * Shows CreatePinDialogFragment under a tag; changePinCallback calls this after a successful
     * PIN save.
     */
    override fun dismissPrompt() {
        AlertDialogs.showFragmentDialog(this, CreatePinDialogFragment.newInstance(), "RealPinUpdatedDialog")
    }

    /**
     * Handles the verify step before the lock type is changed; a complete entry leads to the
     * lock-type list, and back only runs showSyncStarted.
     */
    private val changeLockTypeCallback = object : BaseLockScreenView.ResultListener {
        override fun onEntryComplete(entry: String) {
            showSyncStarted()
            presenter.showLockTypes()
        }

        // Partial entries are ignored, and only a complete entry or back has an effect.
        override fun onEntryChanged(entry: String) {
        }

        override fun onBackPressed() {
            showSyncStarted()
        }
    }

    private val changePinCallback: BaseLockScreenView.ResultListener = object : BaseLockScreenView.ResultListener {
        // The save runs on a background scheduler and reports on the main thread, so the view
        // updates below run on the UI thread.
        override fun onEntryComplete(entry: String) {
            changePinContainer.showInput()
            // A pin type id that LockType.fromId cannot map is sent as LockType.PIN.
            subscription = App.apiClient.saveRealPin(entry, LockType.fromId(changePinContainer.pinType.id) ?: LockType.PIN)
                    .subscribeOn(Schedulers2.background())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(
                            onError = {
                                changePinContainer.showNetworkError()
                            },
                            onSuccess = {
                                if (it.isSuccessful) {
                                    App.dataStore.savePassword("")
                                    // These local updates run only after the server accepts the
                                    // new PIN, so a rejected or failed save leaves the stored PIN
                                    // and lock type as they were.
                                    App.morpheusConfig.setNewRealPassword(entry)
                                    App.eventLogger.lockType = changePinContainer.pinType
                                    App.updateCachedValue(entry)
                                    // The screen titles are refreshed from the new pin type, so
                                    // the rows show the new type without a reload.
                                    showSyncStarted()
                                    dismissPrompt()
                                    showLockTypeTitle(changePinContainer.pinType.string)
                                    showTypeTitle(changePinContainer.pinType.changeString)
                                } else if (it.code() == 409) {
                                    // HTTP 409 gets its own message naming the chosen lock type,
                                    // which is separate from the generic update error.
                                    showLockTypeError(changePinContainer, changePinContainer.pinType)
                                } else {
                                    // The error is logged only when at least one logger is
                                    // registered; the user sees the generic error either way.
                                    if (Logger2.loggerCount() > 0) {
                                        Logger2.error(
                                                IllegalStateException(),
                                                "Error updating account real pin: ${it.code()}"
                                        )
                                    }

                                    // The remaining non-success codes end here, and the lock view
                                    // stays open with an invalid-input message.
                                    showPinUpdateError(changePinContainer)
                                }
                            }
                    )
        }

        override fun onEntryChanged(entry: String) {
            // no-op
        }

        // Back does nothing while a PIN is being changed, unlike the lock-type verify flow.
        override fun onBackPressed() {
            // no-op
        }
    }

    /**
     * Forwards to the base class's showLockView, so the presenter can place a lock view over the
     * screen the same way the click handlers do.
     */
    override fun attachToRoot(root: View, container: LockScreenView) {
        super.showLockView(root, container)
    }

    fun showLockTypeError(lockScreen: LockScreenPinView, lockType: LockType2) {
        // The chosen type's own label is put into the wrong-type message before it is shown on the
        // lock view.
        val msg = getString(StringRes2.repin_error_wrong_type, getString(lockType.string))
        lockScreen.showInputInvalidError(msg)
    }

    fun showPinUpdateError(lockScreen: LockScreenPinView) {
        val msg = getString(StringRes2.error_updating_pin)
        lockScreen.showInputInvalidError(msg)
    }
}
