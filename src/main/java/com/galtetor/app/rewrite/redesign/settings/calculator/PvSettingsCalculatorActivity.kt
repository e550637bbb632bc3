/*
 * Runs a settings screen whose three switches and premium banner are set by a presenter through
 * the SettingsContract methods, and the presenter is built from the "from" extra and app-wide
 * settings. onCreate must set viewBinding before any contract method runs, since the lateinit
 * field throws otherwise. When the presenter asks for the upgrade prompt, a tutorial fragment
 * fills the tutorial container and gets the last saved insets. It takes back presses until it is
 * closed or enable is chosen.
 */
package com.galtetor.app.rewrite.redesign.settings.calculator

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterPrivateActivity
import unnamed.CalculatorApi
import unnamed.CalculatorBinding
import unnamed.CalculatorFragment
import unnamed.CalculatorPresenter2
import unnamed.ColorRes
import unnamed.DrawableIds
import unnamed.ResourceIds
import unnamed.SecretDoorPreferences
import unnamed.SettingsContract
import unnamed.ViewUtils
import unnamed.getColoredHtmlString
import unnamed.setMargins

class PvSettingsCalculatorActivity :
  PvBasePresenterPrivateActivity<SettingsContract, CalculatorPresenter2>(),
  SettingsContract {
  private lateinit var viewBinding: CalculatorBinding

  private var tutorial: CalculatorApi? = null
  /**
   * Last system bar and cutout insets seen by the listener. It stays NONE until the first
   * dispatch, so a tutorial shown later still starts with the current insets.
   */
  private var systemInsets = Insets.NONE

  companion object {
    fun createIntent(context: Context, from: String) =
      Intent(context, PvSettingsCalculatorActivity::class.java).apply {
        // Read back under the same key in createPresenter, where a missing extra reaches the
        // presenter as null.
        putExtra("from", from)
      }
  }

  override fun setSyncActive(isActive: Boolean) {
    // The listener is cleared before setting isChecked so this programmatic change is not reported
    // back to the presenter as a user toggle, then restored; the other two switches follow the
    // same order.
    viewBinding.renameSwitch.setOnCheckedChangeListener(null)
    viewBinding.renameSwitch.isChecked = isActive
    viewBinding.renameSwitch.setOnCheckedChangeListener { _, isChecked ->
      presenter.onRenameToggled(isChecked)
    }
  }

  override fun setSearchActive(isActive: Boolean) {
    viewBinding.iconSwitch.setOnCheckedChangeListener(null)
    viewBinding.iconSwitch.isChecked = isActive
    viewBinding.iconSwitch.setOnCheckedChangeListener { _, isChecked ->
      presenter.onIconToggled(isChecked)
    }
  }

  override fun setNotificationsEnabled(isEnabled: Boolean) {
    viewBinding.iconSwitch.isEnabled = isEnabled
  }

  override fun setLockEnabled(isEnabled: Boolean) {
    viewBinding.renameSwitch.isEnabled = isEnabled
  }

  override fun setCloudActive(isActive: Boolean) {
    viewBinding.featureSwitch.setOnCheckedChangeListener(null)
    viewBinding.featureSwitch.isChecked = isActive
    viewBinding.featureSwitch.setOnCheckedChangeListener { _, isChecked ->
      presenter.onFeatureToggled(isChecked)
    }
  }

  override fun setPremium(isPremium: Boolean) {
    // The banner shows only for users who are not premium.
    ViewUtils.setVisible(viewBinding.premiumBanner.root, !isPremium)
  }

  override fun createPresenter(): CalculatorPresenter2 {
    return CalculatorPresenter2(
        intent.extras?.getString("from"),
        App.settings.appThemeManager,
        App.accountStore.accountManifests,
        App.settings.marketingFeatureAnnouncements,
        App.settings.tooltipManager,
        SecretDoorPreferences(this, App.accountStore.accountManifests.manifestV2),
        App.appConfig,
    )
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    viewBinding = CalculatorBinding.inflate(layoutInflater)
    setContentView(viewBinding.root)

    setSupportActionBar(viewBinding.toolbar)
    supportActionBar?.apply {
      setDisplayHomeAsUpEnabled(true)
      setHomeButtonEnabled(true)
      setHomeAsUpIndicator(DrawableIds.homeIndicator)
    }

    viewBinding.premiumBanner.root.setOnClickListener {
      presenter.requestPremium()
    }

    val contentColor = ContextCompat.getColor(this, ColorRes.accent)
    viewBinding.description.text =
        getColoredHtmlString(
            contentColor,
            ResourceIds.calculatorDescription
        )

    // Applies system bar and cutout insets as left and right margins on the root and as top
    // padding on the app bar, keeping its other padding. Returning CONSUMED stops the insets from
    // being passed on to child views.
    ViewCompat.setOnApplyWindowInsetsListener(viewBinding.root) { _, windowInsets ->
      val systemInsets =
          windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())

      viewBinding.root.setMargins(left = systemInsets.left, right = systemInsets.right)
      viewBinding.appBar.setPadding(
        viewBinding.appBar.paddingLeft,
        systemInsets.top,
        viewBinding.appBar.paddingRight,
        viewBinding.appBar.paddingBottom,
      )

      // Qualified because the local val shadows the field.
      this@PvSettingsCalculatorActivity.systemInsets = systemInsets

      // An open tutorial follows later inset changes.
      tutorial?.applyInsets(systemInsets)

      WindowInsetsCompat.CONSUMED
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      android.R.id.home -> {
        onBackPressedDispatcher.onBackPressed()
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }

  override fun showUpgradePrompt() {
    // A new fragment is made on each call, and the field keeps only the latest one.
    val calculatorTutorial = CalculatorFragment(this, true, "settings_tutorial")
    tutorial = calculatorTutorial

    val tutorialBackCallback = TutorialBackCallback(calculatorTutorial)

    // Added enabled and last, so it takes back presses ahead of earlier callbacks until it is
    // removed.
    onBackPressedDispatcher.addCallback(tutorialBackCallback)

    calculatorTutorial.setOnCloseListener {
      // Removed before dismiss, so later back presses reach the activity again.
      tutorialBackCallback.remove()
      calculatorTutorial.dismiss()
      presenter.refresh()
    }

    // Enable drops the back interception but, unlike close, leaves the tutorial shown and the
    // screen unrefreshed.
    calculatorTutorial.setOnEnableListener {
      tutorialBackCallback.remove()
      presenter.onEnableRequested()
    }

    calculatorTutorial.show(viewBinding.tutorialContainer, layoutInflater, true)
    // Uses the stored insets, since the listener may not fire again for this fragment.
    calculatorTutorial.applyInsets(systemInsets)
  }
}
