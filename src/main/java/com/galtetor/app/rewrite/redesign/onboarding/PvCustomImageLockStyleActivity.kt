/*
 * Lets the user place a chosen image behind a lock-screen style preview, adjust the scrim's
 * opacity and colour scheme, toggle the logo and parallax, then save or close. It implements
 * PhotoViewContract: clicks and slider moves go to a LockStylePresenter2 built from the intent
 * extras, and the presenter calls the setters back to update the overlay, buttons, progress dialog
 * and preview. Once the root is measured, the preview sits in a device frame scaled down between
 * the app bar and the bottom panel. The toggle button animates that frame to full screen and back,
 * using scale, offsets and window insets kept in fields.
 */
package com.galtetor.app.rewrite.redesign.onboarding

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.google.android.material.slider.Slider
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterActivity
import com.galtetor.app.rewrite.redesign.base.view.PvZoomPanImageView
import com.galtetor.app.rewrite.redesign.lockscreen.style.PvLockStylePreview
import com.galtetor.app.rewrite.redesign.util.PvBitmapFactory
import java.io.File
import unnamed.ActivityCustomImageLockStyleBinding
import unnamed.DrawableIds
import unnamed.ImagePicker
import unnamed.LockStyle
import unnamed.LockStylePresenter2
import unnamed.LockType
import unnamed.MessageDialog
import unnamed.PhotoViewContract
import unnamed.ResourceIds
import unnamed.SnackbarBuilder
import unnamed.StatusBarStyle
import unnamed.adjustForLayoutDirection
import unnamed.dpToPx
import unnamed.fadeOut
import unnamed.setMargins
import unnamed.show

class PvCustomImageLockStyleActivity :
  PvBasePresenterActivity<PhotoViewContract, LockStylePresenter2>(), PhotoViewContract {

  /**
   * Theme dependencies handed to PvLockStylePreview each time a preview view is built.
   */
  private val lockStyleDeps = App.settings.themeSettings().currentTheme()

  private lateinit var viewBinding: ActivityCustomImageLockStyleBinding

  /**
   * Null when the intent carries no IMAGE_FILE extra; both lazy values are read when the presenter
   * is created.
   */
  private val imageFile: File? by lazy { readImageFileExtra(this) }
  private val inputMethod: LockType by lazy { readInputMethodExtra(this) }

  /**
   * Set by layoutPreviewFrame so later runWhenLaidOut calls run at once instead of measuring
   * again.
   */
  private var layoutDone: Boolean = false
  /**
   * True only after an expand animation finishes and false after a collapse finishes; it picks
   * which animation the toggle button starts.
   */
  private var lockStyleShown: Boolean = false
  /**
   * Lets the pan-and-zoom hint fade out on the first gesture only.
   */
  private var hintPending: Boolean = true
  /**
   * Preview geometry from layoutPreviewFrame: the frame's scale, the toggle button's horizontal
   * offset, the frame's vertical shift and the button's resting Y in the collapsed state.
   */
  private var previewScale: Float = 1.0f
  private var previewOffsetX: Float = 0f
  private var previewOffsetY: Float = 0f
  private var previewBaseY: Float = 0f

  /**
   * Holds the dialog currently shown, so setVisible can dismiss it before showing another.
   */
  private var progressDialog: MessageDialog? = null

  /**
   * Read by updateExpandFrame for the bar colours; the toggle button stays disabled until
   * showLockStylePreview runs, which happens after this is assigned.
   */
  private lateinit var currentLockStyle: LockStyle

  /**
   * Created on first use, which is the register call in onCreate.
   */
  private val pickerHelper: ImagePicker by lazy { createPickerHelper(this) }

  /**
   * Stays Insets.NONE until the first insets arrive; the toggle animations use its top value as
   * the button's Y at full screen.
   */
  private var rootInsets: Insets = Insets.NONE

  /**
   * imageFile and inputMethod are read from the intent here, so the activity's intent must already
   * be set.
   */
  override fun createPresenter(): LockStylePresenter2 =
    LockStylePresenter2(App.settings.lockStyleRepository, imageFile, inputMethod)

  override fun setOpacity(opacity: Float) {
    viewBinding.imageOverlay.alpha = opacity
    // The check avoids setting the slider to the value it already holds; the slider listener
    // forwards only user changes, so this programmatic update does not return to the presenter.
    if (viewBinding.sliderOpacity.value != opacity) viewBinding.sliderOpacity.value = opacity
  }

  override fun setColor(colorInt: Int) {
    viewBinding.imageOverlay.setBackgroundColor(colorInt)
  }

  override fun close() {
    finish()
  }

  override fun setColors(colors: StatusBarStyle) {
    // Exactly one button is selected for WHITE or BLACK; any other value leaves both unselected.
    viewBinding.buttonColorsWhite.isSelected = colors == StatusBarStyle.WHITE
    viewBinding.buttonColorsBlack.isSelected = colors == StatusBarStyle.BLACK
  }

  override fun getViewportRect(): RectF = viewBinding.image.getVisibleRect()

  override fun setParallaxEnabled(isParallaxEnabled: Boolean) {
    viewBinding.image.setParallaxEnabled(isParallaxEnabled)
    // Only the icon changes here; the parallax state itself lives in the image view.
    val direction = if (isParallaxEnabled) {
      ContextCompat.getDrawable(this, DrawableIds.parallaxOnIcon)
    } else {
      ContextCompat.getDrawable(this, DrawableIds.parallaxOffIcon)
    }
    viewBinding.buttonToggleParallax.setCompoundDrawablesWithIntrinsicBounds(direction, null, null, null)
  }

  override fun onReady() {
    SnackbarBuilder(viewBinding.root)
      .setMessageRes(ResourceIds.snackbarMessage)
      .build().show()
  }

  /**
   * Opening the picker is the response to this callback; the chosen URI comes back through
   * onImagePicked.
   */
  override fun onHidden() {
    pickerHelper.launchPicker()
  }

  override fun setLogoVisible(isLogoVisible: Boolean) {
    val visibilityIcon = if (isLogoVisible) {
      ContextCompat.getDrawable(this, DrawableIds.logoVisibleIcon)
    } else {
      ContextCompat.getDrawable(this, DrawableIds.logoHiddenIcon)
    }
    viewBinding.buttonToggleLogo.setCompoundDrawablesWithIntrinsicBounds(visibilityIcon, null, null, null)
  }

  override fun setInputStyle(inputMethod: LockType, lockStyle: LockStyle) {
    currentLockStyle = lockStyle
    // The preview is built only after the frame has its size and scale, so it may run later than
    // this call.
    runWhenLaidOut { showLockStylePreview(lockStyle, inputMethod, this) }
  }

  override fun getViewport(): PvZoomPanImageView.Viewport = viewBinding.image.viewport

  override fun setVisible(isVisible: Boolean) {
    // An existing dialog is always dismissed first, so at most one is on screen; with false, the
    // old reference stays but its dialog is dismissed.
    progressDialog?.dismiss()
    if (isVisible) {
      progressDialog = MessageDialog.Builder(this).setMessage(ResourceIds.progressMessage).build().apply {
        show()
      }
    }
  }

  override fun showFile(file: File, viewport: PvZoomPanImageView.Viewport?) {
    if (viewport != null) {
      // The saved viewport is set before the bitmap load is started for the image view.
      viewBinding.image.setRestoreViewport(viewport)
    }
    PvBitmapFactory.loadInto(file.path, viewBinding.image)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    viewBinding = ActivityCustomImageLockStyleBinding.inflate(layoutInflater)
    setContentView(viewBinding.root)

    setSupportActionBar(viewBinding.toolbar)

    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    supportActionBar?.setDisplayShowHomeEnabled(true)
    supportActionBar?.setHomeAsUpIndicator(DrawableIds.homeAsUpIcon)
    supportActionBar?.setTitle("")

    viewBinding.buttonColorsBlack.setOnClickListener { onBlackColorClick(this, it) }
    viewBinding.buttonColorsWhite.setOnClickListener { onWhiteColorClick(this, it) }

    viewBinding.sliderOpacity.addOnChangeListener { slider, value, fromUser ->
      onOpacitySliderChanged(this, slider, value, fromUser)
    }

    viewBinding.buttonToggleLogo.setOnClickListener { onFirstToggleClick(this, it) }
    viewBinding.buttonToggleParallax.setOnClickListener { onSecondToggleClick(this, it) }

    viewBinding.buttonSave.setOnClickListener { onBackButtonClick(this, it) }

    // Disabled until showLockStylePreview adds a preview, so neither animation can run before
    // currentLockStyle is set.
    viewBinding.buttonTogglePreview.isEnabled = false
    viewBinding.buttonTogglePreview.setOnClickListener { onLockStyleToggleClick(this, it) }

    viewBinding.buttonClose.setOnClickListener { onSecondaryClick(this, it) }

    viewBinding.image.setOnPanAndZoomListener { onPanAndZoomStarted(this) }

    // Picked images go to the presenter, which may call showFile with the new file.
    pickerHelper.register { uri -> onImagePicked(this, uri) }

    // Insets are handled on the root and consumed there; see applyWindowInsets.
    ViewCompat.setOnApplyWindowInsetsListener(viewBinding.root) { view, insets -> applyWindowInsets(this, view, insets) }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == android.R.id.home) {
      // The Up arrow behaves like the system back action instead of navigating to a parent.
      onBackPressedDispatcher.onBackPressed()
      return true
    }
    return super.onOptionsItemSelected(item)
  }

  companion object IntentFactory {
    /**
     * The image path is added only when a file is given; the lock type is stored by its id.
     */
    fun createIntent(context: Context, imageFile: File?, inputMethod: LockType): Intent {
      val intent = Intent(context, PvCustomImageLockStyleActivity::class.java)
      intent.putExtra("INPUT_METHOD", inputMethod.id)
      if (imageFile != null) {
        intent.putExtra("IMAGE_FILE", imageFile.path)
      }
      return intent
    }

    private fun readImageFileExtra(activity: PvCustomImageLockStyleActivity): File? {
      return activity.intent.getStringExtra("IMAGE_FILE")?.let { File(it) }
    }

    private fun readInputMethodExtra(activity: PvCustomImageLockStyleActivity): LockType {
      val intent = activity.intent
      // A missing extra gives 0, and an id that LockType.fromId does not map to falls back to PIN.
      val inputMethodValue = intent.getIntExtra("INPUT_METHOD", 0)
      return LockType.fromId(inputMethodValue) ?: LockType.PIN
    }

    // Shrinks the device frame back into the preview slot and moves the toggle button along with it.
    private fun updateCollapseFrame(activity: PvCustomImageLockStyleActivity, it: ValueAnimator) {
      // Over the animation the corner radius grows from 0 to 40dp and the button moves from the
      // top inset to its collapsed position; for a top inset of 80 and previewBaseY of 280, the
      // button is at 80 + 200 × 0.5 = 180 halfway through.
      activity.viewBinding.device.setRadius(activity.dpToPx(40f) * it.animatedFraction)
      activity.viewBinding.buttonTogglePreview.translationX = activity.previewOffsetX * it.animatedFraction
      val translationY = activity.previewBaseY - activity.rootInsets.top
      activity.viewBinding.buttonTogglePreview.translationY =
        (activity.rootInsets.top) + (translationY * it.animatedFraction)
      // From the halfway point onward each frame sets the expand icon and restores the system
      // bars.
      if (it.animatedFraction >= 0.5f) {
        activity.viewBinding.buttonTogglePreview.setImageResource(DrawableIds.expandPreviewIcon)
        activity.helper.restoreStatusBar()
        activity.helper.restoreNavigationBar()
      }
      // The button is re-enabled and the state flag flipped only on the final frame, so a tap
      // during the animation cannot start a second one.
      if (it.animatedFraction >= 1f) {
        activity.viewBinding.buttonTogglePreview.isEnabled = true
        activity.lockStyleShown = false
      }
    }

    // Expands the device frame to full screen and adapts the system bars to the lock style.
    private fun updateExpandFrame(activity: PvCustomImageLockStyleActivity, it: ValueAnimator) {
      // The mirror of the collapse update: radius shrinks from 40dp to 0 and the button moves from
      // previewBaseY up to the top inset.
      activity.viewBinding.device.setRadius(activity.dpToPx(40f) - (activity.dpToPx(40f) * it.animatedFraction))
      activity.viewBinding.buttonTogglePreview.translationX = activity.previewOffsetX * (1 - it.animatedFraction)
      activity.viewBinding.buttonTogglePreview.translationY = activity.rootInsets.top +
        (
          (activity.previewBaseY - activity.rootInsets.top) *
            (1f - it.animatedFraction)
          )
      if (it.animatedFraction >= 0.5f) {
        activity.viewBinding.buttonTogglePreview
          .setImageResource(DrawableIds.collapsePreviewIcon)
        // Light bar styling is requested when the lock style does not have a dark status bar; the
        // same flag drives the navigation bar call.
        val styleBar = activity.currentLockStyle.hasDarkStatusBar
        activity.helper.applyStatusBar(!styleBar, false)
        val styleNav = activity.currentLockStyle.hasDarkStatusBar
        activity.helper.applyNavigationBar(!styleNav, false)
      }
      if (it.animatedFraction >= 1f) {
        activity.viewBinding.buttonTogglePreview.isEnabled = true
        activity.lockStyleShown = true
      }
    }

    private fun createPickerHelper(activity: PvCustomImageLockStyleActivity): ImagePicker =
      ImagePicker(activity)

    private fun onBackButtonClick(poe: PvCustomImageLockStyleActivity, it: View) {
      // The Save button only forwards to the presenter, which decides when to close.
      poe.presenter.saveImage()
    }

    private fun onLockStyleToggleClick(poe: PvCustomImageLockStyleActivity, it: View) {
      // Both animations disable the button first, so this branch is reached only between
      // animations.
      if (!poe.lockStyleShown) {
        poe.animateExpand()
      } else {
        poe.animateCollapse()
      }
    }

    private fun onSecondaryClick(poe: PvCustomImageLockStyleActivity, it: View) {
      poe.presenter.closeView()
    }

    // The hint is hidden once, on the first pan or zoom.
    private fun onPanAndZoomStarted(poe: PvCustomImageLockStyleActivity) {
      if (poe.hintPending) {
        poe.hintPending = false
        poe.viewBinding.textPanAndZoomHint.fadeOut()
      }
    }

    private fun onImagePicked(poe: PvCustomImageLockStyleActivity, uri: Uri) {
      poe.presenter.onImageSelected(uri)
    }

    private fun applyWindowInsets(
      poe: PvCustomImageLockStyleActivity,
      it: View,
      windowInsets: WindowInsetsCompat
    ): WindowInsetsCompat {
      // System bars and display cutout are combined so content also clears a notch.
      val insets = windowInsets.getInsets(
        WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
      )
      poe.viewBinding.appBarLayout.updatePadding(top = insets.top)
      poe.viewBinding.lockStyleContainer.updatePadding(bottom = insets.bottom)
      // The hint and the black colour button both sit 32dp above the bottom inset.
      poe.viewBinding.textPanAndZoomHint.setMargins(
        bottom = insets.bottom + poe.dpToPx(32f).toInt()
      )
      poe.viewBinding.buttonColorsBlack.setMargins(
        bottom = insets.bottom + poe.dpToPx(32f).toInt()
      )
      // Stored so the toggle animations can bring the button to just below the status bar.
      poe.rootInsets = insets
      // Returning CONSUMED stops these insets from reaching child views, which rely on the padding
      // and margins set above.
      return WindowInsetsCompat.CONSUMED
    }

    private fun onBlackColorClick(poe: PvCustomImageLockStyleActivity, it: View) {
      poe.presenter.setBlackTheme()
    }

    private fun onWhiteColorClick(poe: PvCustomImageLockStyleActivity, it: View) {
      poe.presenter.setWhiteTheme()
    }

    private fun onOpacitySliderChanged(poe: PvCustomImageLockStyleActivity, slider: Slider, value: Float, fromUser: Boolean) {
      if (fromUser) poe.presenter.setScrimOpacity(value)
    }

    private fun onFirstToggleClick(poe: PvCustomImageLockStyleActivity, it: View) {
      poe.presenter.toggleLogoVisible()
    }

    private fun onSecondToggleClick(poe: PvCustomImageLockStyleActivity, it: View) {
      poe.presenter.toggleInvertText()
    }

    // Fits the scaled device frame between the app bar and the bottom panel.
    private fun layoutPreviewFrame(activity: PvCustomImageLockStyleActivity, andThen: () -> Unit) {
      val displayWidth = activity.resources.displayMetrics.widthPixels.toFloat()
      val displayHeight = activity.resources.displayMetrics.heightPixels.toFloat()

      val rootHeight = activity.viewBinding.appBarLayout.height
      val footerY = activity.viewBinding.bottomPanel.height

      // For a 1000 × 2000 display, a 200px app bar, a 400px bottom panel and 64dp as 160px:
      // available height 1240, scale 0.62, vertical shift (200 + 1600) / 2 − 1000 = −100.
      val availHeight = displayHeight - footerY - rootHeight - activity.dpToPx(64f)
      activity.previewScale = availHeight / displayHeight
      activity.previewOffsetY = (rootHeight + (displayHeight - footerY)) / 2f - displayHeight / 2f

      activity.viewBinding.device.scaleX = activity.previewScale
      activity.viewBinding.device.scaleY = activity.previewScale
      activity.viewBinding.device.translationY = activity.previewOffsetY

      // With the same numbers and a direction factor of −0.5, the button moves 1000 × −0.5 × 0.38
      // = −190 and its base Y is −100 + 1000 × 0.38 = 280, matching the scaled frame's top corner.
      activity.previewOffsetX = displayWidth * activity.adjustForLayoutDirection(-0.5f) *
        (1f - activity.previewScale)
      activity.previewBaseY =
        activity.previewOffsetY + displayHeight * 0.5f * (1f - activity.previewScale)
      activity.viewBinding.buttonTogglePreview.translationX = activity.previewOffsetX
      activity.viewBinding.buttonTogglePreview.translationY = activity.previewBaseY

      // The flag is set before andThen runs, so a callback that reaches runWhenLaidOut again runs
      // without another layout pass.
      activity.layoutDone = true
      andThen.invoke()
    }

    private fun showLockStylePreview(
      lockStyle: LockStyle,
      inputMethod: LockType,
      activity: PvCustomImageLockStyleActivity
    ) {
      val lockScreenView = PvLockStylePreview(
        lockStyle, inputMethod, activity, activity.lockStyleDeps
      ).createView()
      val w = activity.resources.displayMetrics.widthPixels
      val h = activity.resources.displayMetrics.heightPixels
      // The preview view takes full display size; the device frame's scale shrinks it to fit.
      lockScreenView.layoutParams = FrameLayout.LayoutParams(w, h)
      // Clearing first keeps only one preview when the presenter sends a new style.
      activity.viewBinding.lockStyleContainer.removeAllViews()
      activity.viewBinding.lockStyleContainer.addView(lockScreenView)
      activity.viewBinding.device.show()
      activity.viewBinding.device.setInteractable(true)
      activity.viewBinding.lockStyleContainer.setProxyView(activity.viewBinding.image)
      activity.viewBinding.buttonTogglePreview.isEnabled = true
    }
  }

  private fun animateCollapse() {
    viewBinding.buttonTogglePreview.isEnabled = false
    // Returns the frame to the scale and shift computed by layoutPreviewFrame; the per-frame
    // listener moves the button and system bars with it.
    viewBinding.device.animate()
      .translationY(previewOffsetY)
      .scaleX(previewScale)
      .scaleY(previewScale)
      .setDuration(300)
      .setInterpolator(AccelerateDecelerateInterpolator())
      .setUpdateListener { updateCollapseFrame(this, it) }
      .start()
  }

  private fun animateExpand() {
    viewBinding.buttonTogglePreview.isEnabled = false
    // Scale 1 and zero shift make the frame fill the display again.
    viewBinding.device.animate()
      .scaleX(1f)
      .scaleY(1f)
      .translationY(0f)
      .setDuration(300)
      .setInterpolator(AccelerateDecelerateInterpolator())
      .setUpdateListener { updateExpandFrame(this, it) }
      .start()
  }

  // Runs func once the preview frame has been measured, waiting for the first layout if needed.
  private fun runWhenLaidOut(func: () -> Unit) {
    if (layoutDone) {
      func.invoke()
      return
    }
    // Local wrapper so each branch below calls the same layout-then-run step.
    fun layoutPreviewFrame(): Unit = layoutPreviewFrame(this, func)

    // A measured width means layout already happened, so no listener is needed.
    if (viewBinding.root.width > 0) {
      layoutPreviewFrame()
      return
    }

    val view = viewBinding.root
    if (ViewCompat.isLaidOut(view)) {
      layoutPreviewFrame()
      return
    }

    view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
      override fun onGlobalLayout() {
        // The listener removes itself before doing any work, so the frame is laid out once even if
        // more layouts follow.
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        layoutPreviewFrame()
      }
    })
  }
}
