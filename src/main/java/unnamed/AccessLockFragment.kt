/*
 * A PIN lock screen, shown inside a host dialog, that acts as the PinLockView for a
 * PinLockPresenter. The presenter drives it: it switches between normal PIN entry and a lockout
 * countdown with slide and fade animations, and it opens bottom sheets for verification and
 * access-code entry. It also wires the toolbar menu, window insets and an optional secret-door
 * overlay. The open sheets and the access-code binding are kept in nullable fields, so later
 * presenter calls act only on the sheets that are still showing. createView must run before
 * applyStyle or onStart, because both use the helper it assigns.
 */
package unnamed

import android.animation.ValueAnimator
import android.app.Dialog
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.getkeepsafe.core.android.api.ApiException
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.galtetor.app.App

/**
 * The dialog's window supplies the navigation bar colour and the status bar appearance, and the
 * activity supplies inflaters and dialog contexts.
 */
class AccessLockFragment(
    private val hostDialog: Dialog,
    private val hostActivity: AppCompatActivity,
    private val config: PinUnlockScreen,
    navigator: ScreenNavigator
) :
    BaseLockScreenContentView<PinLockView, PinUnlockScreen, PinLockPresenter>(
        config,
        hostActivity,
        navigator
    ),
    PinLockView {
    /**
     * The verification sheet opened by clearInput, or null once it is dismissed; its dismiss
     * listener clears it only while it is still the current one.
     */
    private var verifyDialog: BottomSheetDialog? = null
    /**
     * The access-code sheet opened by showError2; it is cleared together with accessCodeBinding.
     */
    private var accessCodeDialog: BottomSheetDialog? = null
    /**
     * The binding for the open access-code sheet. setLockVisible, setInputEnabled2 and
     * showErrorMessage do nothing while it is null.
     */
    private var accessCodeBinding: AccessCodeBinding? = null
    /**
     * The loading dialog; setProgressVisible replaces it on every call.
     */
    private var progressDialog: MessageDialog? = null

    /**
     * The theme passed to createView, later handed to the background controller in applyStyle.
     */
    private var appTheme: AppTheme? = null
    /**
     * Assigned in createView; applyStyle and onStart read it, so calling either before createView
     * throws.
     */
    private lateinit var lockStyleHelper: PvLockScreenBackgroundController

    /**
     * This runs the lockout animation from showLockTimer in reverse, sliding content back up and
     * fading PIN entry back in. For example, with a height of 800 and progress 0.25, the offset is
     * 800 × 0.75 = 600.
     */
    override fun hideAnimated(onAnimationEnd: () -> Unit) {
        val height = viewBinding.contentContainer.height
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 500
        animator.interpolator = DecelerateInterpolator()
        animator.addUpdateListener { animation ->
            val progress = animation.animatedValue as Float
            val offset = height * (1f - progress)
            viewBinding.lockHeader.translationY = offset
            viewBinding.lockIcon.translationY = offset
            viewBinding.contentContainer.translationY = offset
            viewBinding.pinContainer.alpha = progress
            viewBinding.pinIndicators.alpha = progress
            viewBinding.textLockTitle.alpha = 1f - progress
            viewBinding.textLockMessage.alpha = 1f - progress
            viewBinding.textLockCounter.alpha = 1f - progress
            viewBinding.progressLockTime.alpha = 1f - progress
            viewBinding.footer.alpha = 1f - progress
            viewBinding.bottomRow.alpha = 1f - progress
            viewBinding.errorScrim.alpha = 1f - progress
            // The navigation bar colour is blended only when isR() returns false, moving from
            // secondaryColor toward primaryColor as progress rises.
            if (!isR()) {
                val color = secondaryColor.blendColors(primaryColor, progress)
                hostDialog.window?.navigationBarColor = color
            }
            // On the final frame the lockout views are hidden and the toolbar is shown again
            // before the caller's callback runs.
            if (progress >= 1f) {
                ViewUtils.hide(viewBinding.textLockTitle)
                ViewUtils.hide(viewBinding.textLockMessage)
                ViewUtils.hide(viewBinding.textLockCounter)
                ViewUtils.hide(viewBinding.progressLockTime)
                ViewUtils.hide(viewBinding.errorScrim)
                ViewUtils.show(viewBinding.toolbar)
                onAnimationEnd()
            }
        }
        animator.start()
    }

    /**
     * The presenter is built from app-wide settings, the account pin sync, a biometric helper tied
     * to the host activity, an API client and the app config.
     */
    override fun createPresenter(): PinLockPresenter {
        return PinLockPresenter(
            App.settings.lockPreferences,
            config,
            App.settings.accountPinSync,
            BiometricHelper(
                hostActivity,
                App.settings.lockPreferences,
                App.accountStore.accountManifestRepository
            ),
            AccountApiClient(),
            App.appConfig
        )
    }

    /**
     * While the lock is visible, the access-code sheet shows its progress spinner, hides the close
     * button, disables text entry and cannot be cancelled. Without an open sheet, only the cancel
     * call is skipped.
     */
    override fun setLockVisible(isVisible: Boolean) {
        accessCodeBinding?.also { binding ->
            ViewUtils.setVisible(binding.progressVerify, isVisible)
            ViewUtils.setVisibleOrInvisible(binding.buttonClose, !isVisible)
            binding.editTextAccessCode.isEnabled = !isVisible
        }
        accessCodeDialog?.setCancelable(!isVisible)
    }

    /**
     * The click listener is attached even when the button is hidden, so it is ready whenever the
     * button reappears.
     */
    override fun setIndicatorVisible(isVisible: Boolean) {
        ViewUtils.setVisible(viewBinding.buttonBiometric, isVisible)
        viewBinding.buttonBiometric.setOnClickListener {
            presenter.onBiometricRetry()
        }
    }

    /**
     * This opens app selection for the current lock type in REAL mode, tagged as a reset. The
     * chosen item is passed to presenter.submitEntry after the selector is dismissed.
     */
    override fun showPinEntry() {
        val selectionPresenter =
            AppSelectionPresenter(hostActivity, App.settings.lockPreferences)
        selectionPresenter.show(
            false,
            App.settings.lockPreferences.lockType,
            DecoyMode.REAL,
            true,
            { item: String, _: LockType ->
                selectionPresenter.dismiss()
                presenter.submitEntry(item)
            },
            dialogSource = DialogSource.RESET
        )
    }

    /**
     * It dismisses any existing access-code sheet first, so only one is ever tracked, then builds
     * a new one. Each text change is passed to presenter.validateLength.
     */
    override fun showError2() {
        hideKeyboard()

        val binding = AccessCodeBinding.inflate(activity.layoutInflater)
        binding.submitButton.setOnClickListener { presenter.verifyResetCode(binding.editTextAccessCode.text.toString()) }
        binding.buttonClose.setOnClickListener { presenter.onResetCancelled() }
        binding.editTextAccessCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                presenter.validateLength(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        val accessCodeDialog = AccessCodeBottomSheet(binding, activity)
        accessCodeDialog.setOnDismissListener {
            // This identity check stops a late dismiss of an older sheet from clearing the fields
            // of a newer one.
            if (this.accessCodeDialog === accessCodeDialog) {
                this.accessCodeDialog = null
                accessCodeBinding = null
            }
        }
        // Focus is requested through the field, not the local binding. Dialog show callbacks are
        // posted rather than run inside show(), so the field assigned below is already set when
        // this runs.
        accessCodeDialog.setOnShowListener {
            accessCodeBinding?.also { binding ->
                binding.editTextAccessCode.requestFocus()
            }
        }
        accessCodeDialog.show()
        this.accessCodeDialog = accessCodeDialog
        accessCodeBinding = binding
    }

    /**
     * Any open verification sheet is dismissed first through showFingerprintPrompt. Then a new one
     * is shown, with resend and forgot-PIN actions.
     */
    override fun clearInput() {
        showFingerprintPrompt()
        val binding = ContentBinding.inflate(activity.layoutInflater)
        binding.secondaryButton.setOnClickListener { presenter.resendResetCode() }
        binding.primaryButton.setOnClickListener { presenter.onForgotPinClicked() }
        val verifyDialog = VerifyBottomSheet(binding, activity)
        // As with the access-code sheet, only the current verification sheet clears its own field.
        verifyDialog.setOnDismissListener { _ ->
            if (this.verifyDialog === verifyDialog) {
                this.verifyDialog = null
            }
        }
        verifyDialog.show()
        this.verifyDialog = verifyDialog
    }

    /**
     * A cancellable bottom sheet that hosts the verification content.
     */
    private class VerifyBottomSheet(
        binding: ContentBinding,
        activity: AppCompatActivity
    ) : BottomSheetDialog(activity) {
        init {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            BottomSheetHelper.showInBottomSheet(this, binding.root)
        }
    }

    /**
     * Server errors show an alert with Cancel and a Retry that calls onRetry. Every other error,
     * including client-side ApiExceptions, only shows a short connection toast.
     */
    override fun showErrorWithRetry(error: Throwable, onRetry: () -> Unit) {
        if (error is ApiException && error.isServerError) {
            AlertDialogBuilder(activity)
                .setTitle(RString.resource_dialog_title_unknown_error)
                .setMessage(RString.resource_errors_unknown)
                .setNegativeButton(RString.resource_button_cancel, null)
                .setPositiveButton(RString.resource_button_retry) { _, _ -> onRetry() }
                .show()
        } else {
            Toast.makeText(
                activity,
                activity.getString(RString.resource_errors_connect),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Any previous loading dialog is always dismissed first, so repeated calls with true never
     * stack dialogs. The builder's result is nullable, so show() is skipped when it returns null.
     */
    override fun setProgressVisible(isVisible: Boolean) {
        progressDialog?.dismiss()
        if (isVisible) {
            progressDialog = MessageDialog.Builder(activity)
                .setMessage(RString.resource_progress_loading)
                .build().also { dialog ->
                    dialog?.show()
                }
        }
    }

    /**
     * The progress ring's maximum is the full lock time and its speed is 360 divided by that time.
     * For example, 30 seconds gives 12. It starts at secondsLeft, and animateProgress runs before
     * the progress is set to 0.
     */
    override fun showLockTimer(lockTimeSeconds: Int, secondsLeft: Int, animate: Boolean) {
        ViewUtils.hide(viewBinding.toolbar)
        ViewUtils.show(viewBinding.progressLockTime)
        viewBinding.progressLockTime.max = lockTimeSeconds
        viewBinding.progressLockTime.setAnimationSpeed(360f / lockTimeSeconds)
        viewBinding.progressLockTime.progress = secondsLeft
        viewBinding.progressLockTime.animateProgress()
        viewBinding.progressLockTime.progress = 0
        // Without ConstraintLayout params the guide end counts as 0. For example, a height of 1000
        // and a guideEnd of 48 give an offset of 952.
        val lp = viewBinding.guidelineBottom.layoutParams as? ConstraintLayout.LayoutParams
        // Distance by which the header, icon and content slide down while locked
        val offset = viewBinding.contentContainer.height.toFloat() - (lp?.guideEnd ?: 0)
        // Without animation, the lockout state is applied at once, with the PIN views fully
        // transparent and the icon tinted secondaryColor.
        if (!animate) {
            ViewUtils.show(viewBinding.textLockTitle)
            ViewUtils.show(viewBinding.textLockMessage)
            ViewUtils.show(viewBinding.textLockCounter)
            viewBinding.textLockCounter.text = secondsLeft.toString()
            viewBinding.pinContainer.alpha = 0f
            viewBinding.pinIndicators.alpha = 0f
            viewBinding.lockIcon.imageTintList = ColorStateList.valueOf(secondaryColor)
            if (!isR()) {
                hostDialog.window?.navigationBarColor = secondaryColor
            }
            val view: View = viewBinding.root
            // Translations set before layout could be overwritten when layout happens, so they are
            // applied after the first layout if the root is not laid out yet.
            if (ViewCompat.isLaidOut(view)) {
                viewBinding.lockHeader.translationY = offset
                viewBinding.lockIcon.translationY = offset
                viewBinding.contentContainer.translationY = offset
            } else {
                val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The listener removes itself first, so the offset is applied only on the
                        // first layout pass.
                        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        viewBinding.lockHeader.translationY = offset
                        viewBinding.lockIcon.translationY = offset
                        viewBinding.contentContainer.translationY = offset
                    }
                }
                view.viewTreeObserver.addOnGlobalLayoutListener(listener)
            }
            // The scrim appears only when the lock style uses an image background that defines a
            // scrim colour.
            ViewUtils.setVisible(
                viewBinding.errorScrim,
                (config.lockStyle?.background as? PvLockStyleImageBackground)?.scrimColor != null
            )
        } else {
            // The lockout texts are reset before they fade in from progress 0. The scrim is reset
            // only when it will be used, mirroring the check in the non-animated branch.
            viewBinding.textLockTitle.hideAndReset()
            viewBinding.textLockMessage.hideAndReset()
            viewBinding.textLockCounter.hideAndReset()
            viewBinding.textLockCounter.text = secondsLeft.toString()
            if ((config.lockStyle?.background as? PvLockStyleImageBackground)?.scrimColor != null) {
                viewBinding.errorScrim.hideAndReset()
            }
            val animator = ValueAnimator.ofFloat(0f, 1f)
            animator.duration = 500
            animator.interpolator = AccelerateInterpolator()
            // This is the mirror of hideAnimated: content slides down by offset × progress while
            // the PIN views fade out and the lockout views fade in.
            animator.addUpdateListener { animation ->
                val progress = animation.animatedValue as Float
                val translation = offset * progress
                viewBinding.lockHeader.translationY = translation
                viewBinding.lockIcon.translationY = translation
                viewBinding.contentContainer.translationY = translation
                viewBinding.pinContainer.alpha = 1f - progress
                viewBinding.pinIndicators.alpha = 1f - progress
                viewBinding.textLockTitle.alpha = progress
                viewBinding.textLockMessage.alpha = progress
                viewBinding.textLockCounter.alpha = progress
                viewBinding.progressLockTime.alpha = progress
                viewBinding.footer.alpha = progress
                viewBinding.bottomRow.alpha = progress
                viewBinding.errorScrim.alpha = progress
                if (!isR()) {
                    val color = primaryColor.blendColors(secondaryColor, progress)
                    hostDialog.window?.navigationBarColor = color
                }
            }
            animator.start()
        }
    }

    /**
     * The ring is set one step behind the displayed count. For example, with 5 seconds left the
     * text shows 5 and the progress is 4.
     */
    override fun updateLockTimer(lockTimeSeconds: Int, secondsLeft: Int) {
        viewBinding.progressLockTime.progress = secondsLeft - 1
        viewBinding.textLockCounter.text = secondsLeft.toString()
    }

    /**
     * This only enables or disables submit on an open access-code sheet.
     */
    override fun setInputEnabled2(isEnabled: Boolean) {
        accessCodeBinding?.also { binding ->
            binding.submitButton.isEnabled = isEnabled
        }
    }

    /**
     * It dismisses and forgets the verification sheet. clearInput calls it before opening a new
     * one.
     */
    override fun showFingerprintPrompt() {
        verifyDialog?.dismissSafely()
        verifyDialog = null
    }

    override fun showInputMethod(
        inputMethod: LockType,
        isHideTouchesEnabled: Boolean,
        animate: Boolean,
        isForward: Boolean,
        approveButtonVisible: Boolean,
        approveButtonEnabled: Boolean
    ) {
        // After super swaps the input view, the current style is applied again, so the new
        // inputView matches the screen.
        super.showInputMethod(
            inputMethod,
            isHideTouchesEnabled,
            animate,
            isForward,
            approveButtonVisible,
            approveButtonEnabled
        )
        val style = style
        if (style != null) {
            inputView?.applyStyle(style)
        }
    }

    /**
     * The background controller and the current input view receive the same style after super has
     * applied it.
     */
    override fun applyStyle(style: LockStyle) {
        super.applyStyle(style)
        lockStyleHelper.applyLockStyle(appTheme, style)
        inputView?.applyStyle(style)
    }

    /**
     * This dismisses the access-code sheet and drops both references. showError2 calls it before
     * building a new sheet.
     */
    override fun hideKeyboard() {
        accessCodeDialog?.dismissSafely()
        accessCodeDialog = null
        accessCodeBinding = null
    }

    /**
     * Server errors show an alert with one button that does nothing. Other errors are shown as a
     * field error on the access-code input, and only while that sheet is open.
     */
    override fun showErrorMessage(error: Throwable) {
        if (error is ApiException && error.isServerError) {
            AlertDialogBuilder(activity)
                .setTitle(RString.resource_dialog_title_unknown_error)
                .setMessage(RString.resource_errors_unknown)
                .setPositiveButton(RString.resource_lock_enter_pin) { _, _ -> }
                .show()
        } else {
            accessCodeBinding?.also { binding ->
                binding.inputLayout.error = activity.getString(RString.validation_error_wrong_fake)
            }
        }
    }

    override fun showInputError(error: BiometricFailure, inputMethod: LockType) {
        val methodName = activity.getString(inputMethod.nameRes)
        // TOO_MANY_ATTEMPTS gets a forced-fallback message, and every other failure gets a
        // wrong-input message that names the input method.
        val message = when (error) {
            BiometricFailure.TOO_MANY_ATTEMPTS -> activity.getString(RString.lock_message_forced_fallback)
            else -> activity.getString(RString.finger_message_wrong, methodName)
        }
        SnackbarBuilder(viewBinding.root)
            .setMessage(message)
            .build().also { it.show() }
    }

    override fun createView(appTheme: AppTheme): View {
        // super.createView runs before lockStyleHelper is assigned, and applyStyle at the end
        // depends on that assignment.
        val view = super.createView(appTheme)
        this.appTheme = appTheme
        this.lockStyleHelper = PvLockScreenBackgroundController(viewBinding)

        viewBinding.toolbar.inflateMenu(RMenu.cordinatorlyout)
        viewBinding.toolbar.menu.findItem(RId.initalizer)?.also { item ->
            item.isVisible = !config.hideForgotPinButton
        }
        viewBinding.toolbar.menu.findItem(RId.lineline)?.also { item ->
            item.isVisible = !config.hideHelpAndInfo
        }
        // Every menu click is reported as handled, including unknown item ids.
        viewBinding.toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                RId.initalizer -> presenter.onOtherActionClicked()
                RId.lineline -> presenter.onContactSupport()
            }
            true
        }

        // Only CALCULATOR and SCANNER get a secret-door overlay. It attaches to its own container,
        // toggles the status bar appearance, and finishes the activity when it is done.
        val secretDoor: CalculatorApi?
        when (config.secretDoorType) {
            SecretDoorType.CALCULATOR -> {
                secretDoor = CalculatorFragment(hostActivity, false, "app_launch")
            }
            SecretDoorType.SCANNER -> {
                secretDoor = TutorialOverlay(hostActivity, false)
            }
            else -> secretDoor = null
        }
        if (secretDoor != null) {
            secretDoor.attach(viewBinding.secretDoorContainer, hostActivity.layoutInflater)
            secretDoor.setOnLightStatusOn { setLightStatusBars(true) }
            secretDoor.setOnLightStatusOff { setLightStatusBars(false) }
            secretDoor.setOnFinish { hostActivity.finish() }
        }

        // The system bar insets move the top and bottom guidelines and are passed to the secret
        // door. The insets are consumed, so child views receive none. The bottom guideline also
        // sets the lockout offset in showLockTimer.
        ViewCompat.setOnApplyWindowInsetsListener(viewBinding.root) { _, insets: WindowInsetsCompat ->
            val windowInsets =
                insets.getInsets(WindowInsetsCompat.Type.systemBars())
            viewBinding.guidelineTop.setGuidelineBegin(windowInsets.top)
            viewBinding.guidelineBottom.setGuidelineEnd(windowInsets.bottom)
            secretDoor?.applyInsets(windowInsets)
            WindowInsetsCompat.CONSUMED
        }

        // If a style is already known, it is applied now that lockStyleHelper exists.
        style?.also(::applyStyle)
        return view
    }

    /**
     * On start, any open access-code sheet is closed and the background controller's work is
     * cancelled. accessCodeBinding is left as it is, so calls that read it may still find the old
     * binding.
     */
    override fun onStart() {
        super.onStart()
        accessCodeDialog?.dismissSafely()
        accessCodeDialog = null
        lockStyleHelper.cancel()
    }

    /**
     * The status bar appearance changes only while the secret-door container is attached and the
     * dialog has a window.
     */
    private fun setLightStatusBars(isLightStatusBar: Boolean) {
        val window = hostDialog.window
        if (viewBinding.secretDoorContainer.isAttachedToWindow && window != null) {
            val controller = WindowInsetsControllerCompat(window, window.decorView)
            controller.isAppearanceLightStatusBars = isLightStatusBar
        }
    }

    /**
     * A cancellable bottom sheet that hosts the access-code form, built the same way as
     * VerifyBottomSheet.
     */
    private class AccessCodeBottomSheet(
        binding: AccessCodeBinding,
        activity: AppCompatActivity
    ) : BottomSheetDialog(activity) {
        init {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            BottomSheetHelper.showInBottomSheet(this, binding.root)
        }
    }

    companion object
}
