/*
 * Walks the user through a chosen SecretDoor type. It fills the screen with that type's lock view
 * and highlights the view's tutorial anchor with a showcase. Tapping the target opens an error or
 * a confirm dialog, depending on the isSecretDoor extra. Confirming in either dialog goes through
 * finishWithMessage, which enables the secret door, stores the type, tracks the event, shows a
 * toast and finishes; declining just finishes. The screen also finishes whenever it is stopped
 * outside a configuration change.
 */
package com.galtetor.app.secretdoor

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import unnamed.AnalyticsEvents
import unnamed.AppLog
import unnamed.Calculator
import unnamed.ColorRes
import unnamed.ContainerView
import unnamed.LayoutIds
import unnamed.LockType
import unnamed.ResourceIds
import unnamed.LauncherAlias as SecretDoor
import unnamed.SecretDoorManager
import unnamed.Showcase
import unnamed.ShowcaseBuilder
import unnamed.ViewIds
import unnamed.activityArgument
import unnamed.R
import unnamed.requireExtra
import unnamed.fromId
import unnamed.getTintedDrawable
import unnamed.setMargins
import unnamed.showSafely
import unnamed.AlertDialogs

class SecretDoorTutorialActivity : PrivateActivity() {

    companion object Launcher {
        private val TYPE_KEY = "type"
        private val SECRET_DOOR_KEY = "secret-door"

        /**
         * The type travels as its id and is mapped back with fromId. isSecretDoor defaults to
         * true, which is the value the settings presenter gets because it does not pass one.
         */
        fun createIntent(context: Context, type: SecretDoor, isSecretDoor: Boolean = true) =
                    Intent(context, SecretDoorTutorialActivity::class.java).apply {
                putExtra(TYPE_KEY, type.id)
                putExtra(SECRET_DOOR_KEY, isSecretDoor)
            }
    }

    private val isSecretDoor: Boolean by activityArgument(SECRET_DOOR_KEY)
    /**
     * Kept so the target-click listener can dismiss the showcase it belongs to.
     */
    private var sequence: Showcase? = null
    private val settings = SecretDoorManager(accountManifest = App.accountStore.accountManifests.manifestV2)
    /**
     * Re-read from the intent on every access rather than cached.
     */
    private val type: SecretDoor
        get() = fromId(requireExtra<Int>(TYPE_KEY))

    override fun getLayoutId(): Int = LayoutIds.activity_secret_door_tuturial

    override fun onCreate(savedInstance: Bundle?) {
        enableEdgeToEdge()

        super.onCreate(savedInstance)

        // Builds the lock view for the type and finds its tutorial anchor. The when is an
        // expression with no else, so each SecretDoor entry needs a branch here.
        val (content, infoView) =  when (type) {
            SecretDoor.CALCULATOR -> {
                val calculatorView = Calculator(this, App.eventLogger).getLockView()
                
                calculatorView to calculatorView.findViewById<View>(ViewIds.tutorialAnchor)
            }
            SecretDoor.SCANNER -> {
                val scanView = ContainerView(this).view
                
                scanView to scanView.findViewById<View>(ViewIds.tutorialAnchor)
            }
        }
        
        findViewById<FrameLayout>(android.R.id.content).let { frameLayout ->
            // keep the content clear of system bars and cutouts
            ViewCompat.setOnApplyWindowInsetsListener(frameLayout) { _, insets ->
                insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()).let { systemBars ->
                    frameLayout.setMargins(left = systemBars.left, right = systemBars.right)
                    frameLayout.setPadding(
                        frameLayout.paddingLeft,
                        systemBars.top,
                        frameLayout.paddingRight,
                        systemBars.bottom
                    )
                }
                // Consumed insets are not dispatched further, so views inside the frame do not
                // receive them.
                WindowInsetsCompat.CONSUMED
            }

            frameLayout.addView(content, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }

        // The message depends on isSecretDoor but the title does not. cancelable(false), together
        // with the no-op outside click, leaves a tap on the target as the only way forward.
        val sequenceBuilder = ShowcaseBuilder.forView(infoView,
                resolveString(ResourceIds.launcherCalculatorName),
                resolveString(if (isSecretDoor) ResourceIds.secretDoorCalculatorTuturialMessage else ResourceIds.scannerLauncherScannerName))
                .cancelable(false)
        
        // customize parameters specific to a type
        when (type) {
            SecretDoor.CALCULATOR -> {
                sequenceBuilder.outerColor(ColorRes.primary)
                        .targetColor(ColorRes.onPrimary)
            }
            SecretDoor.SCANNER -> {
                sequenceBuilder.outerColor(ColorRes.secondary)
                        .targetColor(ColorRes.primary)
                        .transparentTarget(false)
                        .dimColor(ColorRes.primary)
            }
        }
        sequenceBuilder.textColor(ColorRes.onPrimary)
                
        sequence = Showcase.showFor(
            this,
            sequenceBuilder,
            object : Showcase.Listener() {
                override fun onOutsideClick(v: Showcase?) {
                    // nothing
                }

                override fun onTargetClick(v: Showcase?) {
                    sequence?.dismiss(true)

                    // isSecretDoor true shows the error dialog and false shows the confirm dialog;
                    // both can end in finishWithMessage.
                    if (isSecretDoor) {
                        showErrorDialog()
                    } else {
                        showConfirmDialog()
                    }
                }
            }
        )
    }

    override fun onStop() {
        super.onStop()
        
        // Leaving the screen abandons the tutorial without enabling anything, while a rotation
        // keeps it and runs onCreate, with the showcase, again.
        if (!isChangingConfigurations) {
            finish()
        }
    }
    
    private fun showConfirmDialog() {
        // Reached from the showcase callback, possibly after finish, in which case no dialog is
        // built.
        if (isFinishing) {
            return
        }
        
        val view = LayoutInflater.from(this).inflate(LayoutIds.dialog_secret_door_change, null)

        // The before row shows the stored type and the after row shows this screen's type, each
        // with a tinted icon above its launcher name.
        val secretDoor = settings.secretDoorType

        view.findViewById<TextView>(R.id.beforeAppName).apply {
            setCompoundDrawablesWithIntrinsicBounds(null, this@SecretDoorTutorialActivity.getTintedDrawable(secretDoor.icon), null, null)
            text = secretDoor.launcherName
        }

        view.findViewById<TextView>(R.id.afterAppName).apply {
            setCompoundDrawablesWithIntrinsicBounds(null, this@SecretDoorTutorialActivity.getTintedDrawable(type.icon), null, null)
            text = type.launcherName
        }

        try {
            AlertDialog.Builder(this)
                        .setView(view)
                        .setPositiveButton(ResourceIds.okButton, { _, _ ->
                            finishWithMessage(ResourceIds.secretDoorConfirmMessage)
                            // finish() does not stop this block, so the icon-change flag is still
                            // set after finishWithMessage.
                            settings.setChangeIcon(true)
                        })
                        .setNegativeButton(ResourceIds.remindLaterButton, { _, _ -> finish() })
                        .setOnCancelListener { finish() }
                        .create()
                        .apply {
                            showSafely()
                            
                            // tint dialog buttons
                            AlertDialogs.tintButtons(this, this@SecretDoorTutorialActivity)
                        }
                        
        } catch (e: WindowManager.BadTokenException) {
            // A BadTokenException is logged only when a log handler is registered and is otherwise
            // dropped.
            if (AppLog.handlerCount() > 0) {
                AppLog.log(e, "Couldn't show confirm dialog")
            }
        }
    }

    private fun showErrorDialog() {
        if (isFinishing) {
            return
        }
        val dialog = AlertDialog.Builder(this).setTitle(ResourceIds.pinAgreementError).setMessage(ResourceIds.secretDoorSamePinError)
                .setPositiveButton(ResourceIds.okButton, null).setNegativeButton(ResourceIds.remindLaterButton, null).create().apply { showSafely() }
        if (dialog != null) {
            // AlertDialog creates its buttons when shown, so they are fetched after showSafely.
            // Replacing their listeners also stops the buttons from dismissing the dialog
            // themselves, which leaves that to finish().
            val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            positiveButton.setOnClickListener {
                finishWithMessage(ResourceIds.secretDoorSuccessMessage)
            }

            val negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            negativeButton.setOnClickListener {
                finish()
            }
        }
    }

    private fun finishWithMessage(@StringRes confirmToastMessage: Int) {
        // Enables the feature and stores this screen's type before tracking it, so the settings
        // screen shows both on its next unlocked resume.
        settings.setSecretDoorEnabled(true)
        settings.secretDoorType = type
        App.appConfig.trackWithProperty(AnalyticsEvents.settingsSecrectDoorOn,
                "type" to type.launcherName)
        Toast.makeText(this, confirmToastMessage, Toast.LENGTH_LONG).show()
        finish()
    }
}
