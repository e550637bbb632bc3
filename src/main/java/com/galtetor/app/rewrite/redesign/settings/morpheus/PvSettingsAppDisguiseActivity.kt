/*
 * Shows a settings screen where a disguise is picked from a list and acts as the AppDisguiseView
 * for SecretDoorPresenter. showDisguises builds one row per disguise, and each row tap is passed
 * to the presenter through changeSecretDoor. selectDoorType ticks a row, showSecretDoorTutorial
 * runs an optional walkthrough, and confirmDisguise shows a before-and-after preview. Confirming
 * switches which launcher alias the package manager has enabled. Window insets are cached in a
 * field so that a tutorial shown later gets the same insets as the screen.
 */
package com.galtetor.app.rewrite.redesign.settings.morpheus

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterActivity
import unnamed.ActivityAppDisguiseBinding
import unnamed.AlertDialogBuilder
import unnamed.AppBrand
import unnamed.AppDisguiseView
import unnamed.AppFlavor
import unnamed.CalculatorApi
import unnamed.CalculatorFragment
import unnamed.SecretDoorType
import unnamed.DialogDisguisePreviewBinding
import unnamed.DisguiseItemBinding
import unnamed.DrawableIds
import unnamed.R
import unnamed.SecretDoor
import unnamed.SecretDoorPreferences
import unnamed.SecretDoorPresenter
import unnamed.StringIds
import unnamed.TutorialOverlay
import unnamed.getTintedDrawable
import unnamed.setMargins

class PvSettingsAppDisguiseActivity : PvBasePresenterActivity<AppDisguiseView, SecretDoorPresenter>(), AppDisguiseView {
    /**
     * Holds the tutorial on screen, or null when none is shown; the inset listener reads it.
     */
    private var tutorial: CalculatorApi? = null
    /**
     * Stays Insets.NONE until the first inset dispatch reaches applyWindowInsets.
     */
    private var insets: Insets = Insets.NONE
    private lateinit var viewBinding: ActivityAppDisguiseBinding
    /**
     * Maps each disguise type to its row binding, so selectDoorType can set check marks without
     * searching the container.
     */
    private val doorViews: MutableMap<SecretDoorType, DisguiseItemBinding> = mutableMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewBinding = ActivityAppDisguiseBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        setSupportActionBar(viewBinding.c)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            setHomeAsUpIndicator(DrawableIds.ic_toolbar_back_arrow)
        }

        ViewCompat.setOnApplyWindowInsetsListener(viewBinding.root) { view, insets ->
            applyWindowInsets(view, insets)
        }
    }

    /**
     * The preferences are built with the account's manifestV2, so the stored disguise follows that
     * account.
     */
    override fun createPresenter(): SecretDoorPresenter {
        val account = App.accountStore.accountManifests.manifestV2
        return SecretDoorPresenter(
            SecretDoorPreferences(this, account),
            App.appConfig
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home button goes through the dispatcher, so while a tutorial's back callback is
        // enabled, tapping it reaches the tutorial's handleBack instead of closing the screen.
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun showDisguises(appDisguises: Array<SecretDoor>) {
        // Both the container and the map are cleared, so a repeat call rebuilds the list instead
        // of adding rows to it.
        viewBinding.e.removeAllViews()
        doorViews.clear()

        appDisguises.forEach { secretDoor ->
            val vb = DisguiseItemBinding.inflate(layoutInflater)
            vb.b.setImageResource(secretDoor.iconRes)
            vb.c.setText(secretDoor.labelRes)
            vb.root.setOnClickListener {
                presenter.changeSecretDoor(secretDoor.secretDoorType, getString(secretDoor.labelRes))
            }

            // If two entries share a type, both rows are added but only the later one stays in the
            // map, so only that row can be checked.
            doorViews[secretDoor.secretDoorType] = vb
            viewBinding.e.addView(vb.root)
        }
    }

    override fun selectDoorType(secretDoorType: SecretDoorType) {
        // Exactly the row whose key matches is checked; for a type with no row, every row ends up
        // unchecked.
        doorViews.forEach { entry -> entry.value.d.isChecked = entry.key == secretDoorType }
    }

    override fun showSecretDoorTutorial(secretDoorType: SecretDoorType, onDone: () -> Unit) {
        // Only CALCULATOR and SCANNER have a tutorial; for any other type nothing is shown and
        // onDone is not called.
        tutorial = when (secretDoorType) {
            SecretDoorType.CALCULATOR -> CalculatorFragment(this, true, "settings_tutorial")
            SecretDoorType.SCANNER -> TutorialOverlay(this, true)
            else -> null
        }
        tutorial?.let { view ->
            val backCallback = tutorialBackCallback(view)

            // The callback is registered with no lifecycle owner and is later disabled, not
            // removed.
            onBackPressedDispatcher.addCallback(backCallback)
            view.setOnCloseListener { onTutorialCancelled(backCallback) }
            view.setOnEnableListener { onTutorialCompleted(backCallback, onDone) }
            view.show(viewBinding.d, layoutInflater)
            // Applies the cached insets because the view was not present for the last inset
            // dispatch.
            view.applyInsets(insets)
        }
    }

    override fun confirmDisguise(beforeDisguise: SecretDoor?, afterDisguise: SecretDoor, onConfirmed: () -> Unit) {
        val binding = DialogDisguisePreviewBinding.inflate(layoutInflater)
        // No disguise before: the app's own launcher entry (NormalLaunchAlias) is shown.
        binding.d.apply {
            setCompoundDrawablesWithIntrinsicBounds(null, this@PvSettingsAppDisguiseActivity.getTintedDrawable(beforeDisguise?.iconRes ?: DrawableIds.appLogo), null, null)
            text = getString(beforeDisguise?.labelRes ?: R.string.app_name)
        }
        binding.b.apply {
            setCompoundDrawablesWithIntrinsicBounds(null, this@PvSettingsAppDisguiseActivity.getTintedDrawable(afterDisguise.iconRes), null, null)
            text = getString(afterDisguise.labelRes)
        }

        val dialog = AlertDialogBuilder(this)
            .setView(binding.root)
            .setPositiveButton(StringIds.dialog_continue) { _, _ ->
                onConfirmed()
                // Runs after onConfirmed; Cancel closes the dialog and changes nothing.
                updateDisguiseComponents(afterDisguise)
            }
            .setNegativeButton(StringIds.cancel, null)
            .create()

        dialog.show()
    }

    // Enables the launcher alias of the chosen disguise and disables every other alias.
    private fun updateDisguiseComponents(afterDisguise: SecretDoor) {
        // For any other brand the aliases are left untouched and only onConfirmed has an effect.
        if (AppBrand.brand != AppFlavor.MORPHEUS) {
            return
        }

        // The chosen alias is enabled before the others are disabled, so at no step in this
        // sequence are all of them disabled; DONT_KILL_APP keeps the process running.
        packageManager.setComponentEnabledSetting(componentFor(afterDisguise), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
        SecretDoor.entries.filter { it != afterDisguise }
            .map { componentFor(it) }
            .forEach {
                packageManager.setComponentEnabledSetting(it, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
            }
        // componentFor(null) gives the normal launch alias, which is also turned off once a
        // disguise is chosen.
        packageManager.setComponentEnabledSetting(componentFor(null), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
    }

    private fun tutorialBackCallback(tutorial: CalculatorApi): OnBackPressedCallback {
        return object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                tutorial.handleBack()
            }

        }
    }

    private fun onTutorialCancelled(
        backCallback: OnBackPressedCallback
    ) {
        backCallback.isEnabled = false
        dismissTutorial()
    }

    private fun onTutorialCompleted(
        backCallback: OnBackPressedCallback,
        onDone: () -> Unit,
    ) {
        // Unlike a cancel, completion does not call dismissTutorial, so the tutorial field keeps
        // its value.
        backCallback.isEnabled = false
        onDone()
    }

    private fun dismissTutorial() {
        tutorial?.dismiss()
        tutorial = null
    }

    private fun componentFor(disguise: SecretDoor?): ComponentName {
        return ComponentName("com.getkeepsafe.morpheus", disguise?.alias ?: "com.getkeepsafe.morpheus.NormalLaunchAlias")
    }

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, PvSettingsAppDisguiseActivity::class.java)
        }
    }

    private fun applyWindowInsets(view: View, windowInsetsCompat: WindowInsetsCompat): WindowInsetsCompat {
        // Takes the larger reach of system bars and display cutout on each side, so content avoids
        // both.
        val insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
        // Side insets become margins on the root, while the top inset replaces only the top
        // padding of view b.
        viewBinding.root.setMargins(left = insets.left, right = insets.right)
        viewBinding.b.setPadding(
            viewBinding.b.paddingLeft,
            insets.top,
            viewBinding.b.paddingRight,
            viewBinding.b.paddingBottom
        )

        this@PvSettingsAppDisguiseActivity.insets = insets
        tutorial?.applyInsets(insets)

        // Returning CONSUMED stops the insets from reaching child views, so this method is the
        // only place they are applied.
        return WindowInsetsCompat.CONSUMED
    }

}
