package unnamed

import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import okhttp3.OkHttpClient

/**
 * The one-field form of the legacy account screens (email, access code, login of a sister app,
 * PIN): logo, title, message, input, a main button, further buttons and a progress bar.
 */
open class AccountEntryForm(context: Context) : LinearLayout(context) {
    protected val disposables = CompositeDisposable()
    val logo = ImageView(context)
    val title = TextView(context).apply { gravity = Gravity.CENTER }
    val message = TextView(context).apply { gravity = Gravity.CENTER }
    val input = EditText(context).apply { isSingleLine = true }
    val primaryButton = Button(context)
    private val progress = ProgressBar(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        val padding = context.dpToPx(24f).toInt()
        setPadding(padding, padding, padding, padding)
        listOf(logo, title, message, input, primaryButton, progress).forEach { addView(it, rowParams()) }
        message.hide()
        progress.hide()
    }

    private fun rowParams() = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    /** Another button under the main one. */
    fun addButton(textRes: Int, onClick: () -> Unit): Button = Button(context).apply {
        setText(textRes)
        setOnClickListener { onClick() }
        this@AccountEntryForm.addView(this, childCount - 1, rowParams())
    }

    fun setInputKind(hintRes: Int, inputType: Int = InputType.TYPE_CLASS_TEXT) {
        input.setHint(hintRes)
        input.inputType = inputType
    }

    /** While busy, the input and buttons are off and the progress bar shows. */
    fun setBusy(isBusy: Boolean) {
        input.isEnabled = !isBusy
        primaryButton.isEnabled = !isBusy
        progress.setVisible(isBusy)
    }

    fun showMessage(text: CharSequence?) {
        message.text = text
        message.setVisible(!text.isNullOrEmpty())
    }

    /** Stops the requests still running (the host screen is paused). */
    open fun onPause() {
        disposables.clear()
        setBusy(false)
    }

    companion object {
        /**
         * Registers this install's key for the account of [email]; the server then mails the
         * access code that logs it in (440: no account uses the email).
         */
        fun registerDevice(context: Context, httpClient: OkHttpClient, manifest: Single<AccountManager2>,
                           email: String, endpointAppType: Int, referrer: String, isDebug: Boolean): Single<Unit> =
            manifest.flatMap { accountManifest ->
                accountManifest.settingsRecord.email = email
                AccountApi(accountManifest.createAccountAuth(), httpClient, context, isDebug)
                    .registerDevice(
                        accountManifest.unsyncedRecord.applicationId,
                        PlatformHelper.toPem(accountManifest.unsyncedRecord.publicKey),
                        accountManifest.unsyncedRecord.deviceId,
                        DeviceInfo3.getDeviceName(context),
                        email,
                        context.resources.configuration.locale.language,
                        endpointAppType,
                        referrer)
                    .map(successOrThrowMapper())
                    .map { accountManifest.unsyncedRecord.localState = LoginStage.EMAIL_SUBMITTED }
            }
    }
}
