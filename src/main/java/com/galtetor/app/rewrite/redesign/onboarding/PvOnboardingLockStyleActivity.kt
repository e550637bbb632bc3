/*
 * Runs an onboarding step where the user picks a lock style from a horizontal list and sees a live
 * preview of it, with a button that toggles the preview between a scaled-down card and full
 * screen. The OnboardingView methods receive the styles, the preview, the selection and progress
 * state, while the Next and Edit buttons, the list adapter and picked images report back to the
 * presenter. The expand button stays disabled until showLockStylePreview has stored
 * currentLockStyle, which animateContentIn reads. Bar insets captured in onCreate are shared with
 * both animations so the moved controls sit below the top bars.
 */
package com.galtetor.app.rewrite.redesign.onboarding

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import androidx.core.graphics.Insets
import androidx.core.os.BundleCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterActivity
import com.galtetor.app.rewrite.redesign.lockscreen.style.PvLockStylePreview
import unnamed.AppTheme
import unnamed.DimenResources2
import unnamed.DrawableIds
import unnamed.ImagePicker
import unnamed.LockStyle
import unnamed.LockStyleAdapter
import unnamed.LockType
import unnamed.MessageDialog
import unnamed.OnboardingLockStyleBinding
import unnamed.OnboardingPresenter
import unnamed.OnboardingView
import unnamed.SnackbarBuilder
import unnamed.StringRes2
import unnamed.ViewUtils
import unnamed.adjustForLayoutDirection
import unnamed.dpToPx
import unnamed.setMargins

/**
 * Key under which createIntent stores the signup details and the signupDetails property reads them
 * back.
 */
private const val EXTRA_SIGNUP_DETAILS = "signup_details"
/**
 * Shared by the margin animator and the view property animators so that both parts of each
 * transition end together.
 */
private const val CONTENT_ANIMATION_MILLIS = 300L

class PvOnboardingLockStyleActivity :
    PvBasePresenterActivity<OnboardingView, OnboardingPresenter>(),
    OnboardingView {

    companion object {
        /**
         * The details are read back with BundleCompat.getParcelable, so they travel in the intent
         * as a Parcelable.
         */
        fun createIntent(context: Context, signupDetails: PvSignupDetails): Intent {
            return Intent(context, PvOnboardingLockStyleActivity::class.java)
                .putExtra(EXTRA_SIGNUP_DETAILS, signupDetails)
        }
    }

    /**
     * Inflated in onCreate; any view callback that runs before onCreate would throw on this
     * lateinit.
     */
    private lateinit var viewBinding: OnboardingLockStyleBinding
    private lateinit var lockStylesAdapter: LockStyleAdapter

    // True once the preview has been expanded to full size; the next tap shrinks it again.
    private var isContentVisible: Boolean = false
    /**
     * The progress dialog currently shown, if any; setProgressVisible dismisses it before it shows
     * another.
     */
    private var currentDialog: MessageDialog? = null
    /**
     * Set only in showLockStylePreview and read in animateContentIn, which is why buttonExpand
     * starts disabled and is enabled only once a preview is shown.
     */
    private lateinit var currentLockStyle: LockStyle

    /**
     * Falls back to a default-constructed PvSignupDetails when the intent has no extras or no
     * parcel under the key, so the screen can still open without createIntent.
     */
    private val signupDetails: PvSignupDetails by lazy {
        intent.extras?.let { extras ->
            BundleCompat.getParcelable(extras, EXTRA_SIGNUP_DETAILS, PvSignupDetails::class.java)
        } ?: PvSignupDetails()
    }

    /**
     * A null theme in the signup details becomes AppTheme.DEFAULT; this one theme styles the
     * inflater, the gradient, the adapter and every preview.
     */
    private val lockStyleTheme: AppTheme by lazy {
        signupDetails.theme ?: AppTheme.DEFAULT
    }

    /**
     * Stays Insets.NONE until the insets listener first runs, so an animation started before then
     * offsets the controls with a top inset of 0.
     */
    private var windowInsets: Insets = Insets.NONE

    /**
     * First created by the register call in onCreate.
     */
    private val photoPicker: ImagePicker by lazy { ImagePicker(this) }

    override fun createPresenter(): OnboardingPresenter {
        return OnboardingPresenter(
            signupDetails,
            App.settings.onboardingFlow,
            App.settings.lockStyleRepository,
            App.appConfig
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Wrapping the context applies the lock-style theme to this inflated layout only, not to
        // the activity's own theme.
        val localInflater = LayoutInflater.from(ContextThemeWrapper(this, lockStyleTheme.style))
        viewBinding = OnboardingLockStyleBinding.inflate(localInflater)
        setContentView(viewBinding.root)
        // The background fades from transparent at the top to the theme's primary colour at the
        // bottom.
        viewBinding.gradientBackground.topColor = Color.TRANSPARENT
        viewBinding.gradientBackground.bottomColor = lockStyleTheme.getPrimaryColor(this)
        viewBinding.buttonNext.setOnClickListener { presenter.saveSelection() }

        lockStylesAdapter = LockStyleAdapter(this, presenter, lockStyleTheme)
        viewBinding.lockStylesList.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        viewBinding.lockStylesList.adapter = lockStylesAdapter
        // Disabled until showLockStylePreview runs, because animateContentIn needs
        // currentLockStyle.
        viewBinding.buttonExpand.isEnabled = false
        viewBinding.buttonExpand.setOnClickListener {
            if (isContentVisible) {
                animateContentOut()
            } else {
                animateContentIn()
            }
        }

        viewBinding.buttonEdit.setOnClickListener { presenter.applyCustomStyle() }

        // Each picked image URI is handed to the presenter.
        photoPicker.register { uri -> presenter.onImageSelected(uri) }

        // Pads the button row by the bottom system-bar or cutout inset so the buttons clear the
        // navigation bar, and keeps the insets for the animations; returning CONSUMED stops child
        // views from receiving them.
        ViewCompat.setOnApplyWindowInsetsListener(viewBinding.root) { _, insets ->
            val barInsets = insets.getInsets(
                WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat.Type.systemBars()
            )
            viewBinding.buttons.setPadding(
                viewBinding.buttons.paddingLeft,
                viewBinding.buttons.paddingTop,
                viewBinding.buttons.paddingRight,
                barInsets.bottom
            )
            this.windowInsets = barInsets
            WindowInsetsCompat.CONSUMED
        }
    }

    private fun animateContentOut() {
        viewBinding.buttonExpand.isEnabled = false
        // These are the full-screen control offsets that the animation scales back to 0 by (1 -
        // fraction); on a 1080x2400 screen with a top inset of 100, startY is 2400 x -0.125 + 100
        // = -200.
        val startX =
            adjustForLayoutDirection(0.125f) * resources.displayMetrics.widthPixels
        val startY =
            resources.displayMetrics.heightPixels * -0.125f + windowInsets.top
        // Horizontal offset for the premium badges at full screen, half the screen width (540 px
        // on a 1080 px screen), with its sign set by adjustForLayoutDirection.
        val controlsStartX =
            adjustForLayoutDirection(-0.5f) * resources.displayMetrics.widthPixels
        val controlsStartY = resources.getDimension(DimenResources2.premium_badge_offset)

        // Animates the content's bottom margin from its current value, which is negative after an
        // expand, back to 0; if the layout params carry no margins the start is 0 and nothing
        // moves.
        ValueAnimator.ofInt(
            (viewBinding.content.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0,
            0
        ).apply {
            addUpdateListener {
                val offset = animatedValue as Int
                // Only the bottom margin is changed; the other margins keep their defaults.
                viewBinding.content.setMargins(bottom = offset)
            }
            duration = CONTENT_ANIMATION_MILLIS
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }

        // The preview shrinks back to 75% while its corner radius grows from 0 to 40 dp.
        viewBinding.previewContainer.animate()
            .translationY(0f)
            .setDuration(CONTENT_ANIMATION_MILLIS)
            .scaleX(0.75f)
            .scaleY(0.75f)
            .setUpdateListener {
                viewBinding.previewContainer.setRadius(
                    it.animatedFraction * dpToPx(40f)
                )
                viewBinding.buttonExpand.translationX =
                    (1f - it.animatedFraction) * startX
                viewBinding.buttonExpand.translationY =
                    (1f - it.animatedFraction) * startY
                viewBinding.buttonEdit.translationX =
                    startX * (1f - it.animatedFraction)
                viewBinding.buttonEdit.translationY =
                    startY * (1f - it.animatedFraction)
                viewBinding.buttonEdit.alpha = it.animatedFraction
                viewBinding.textPremiumBadge.translationX =
                    (1f - it.animatedFraction) * controlsStartX + controlsStartY
                viewBinding.premiumBadgeBottom.translationX =
                    controlsStartX * (1f - it.animatedFraction) + controlsStartY

                // From the halfway point on, the icon shows the enter-fullscreen state and the
                // helper restores the status and navigation bars.
                if (it.animatedFraction >= 0.5f) {
                    viewBinding.buttonExpand.setImageResource(DrawableIds.ic_fullscreen)
                    helper.restoreStatusBar()
                    helper.restoreNavigationBar()
                }

                // The preview stops taking input only once it has fully shrunk back.
                if (it.animatedFraction >= 1f) {
                    viewBinding.previewContainer.setInteractable(false)
                }

                viewBinding.buttonExpand.isEnabled = true
                isContentVisible = false
            }
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()
    }

    private fun animateContentIn() {
        viewBinding.buttonExpand.isEnabled = false
        val endX =
            adjustForLayoutDirection(0.125f) * resources.displayMetrics.widthPixels
        val endY =
            resources.displayMetrics.heightPixels * -0.125f + windowInsets.top
        val controlsEndX =
            adjustForLayoutDirection(-0.5f) * resources.displayMetrics.widthPixels
        val controlsEndY = resources.getDimension(DimenResources2.premium_badge_offset)

        // Only the style with the exact id "default" takes its status-bar look from night mode.
        val selectedDefaultStyle = currentLockStyle.id == "default"
        val isNightMode =
            (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

        // Moves the bottom margin from 0 to minus the content height minus three header heights,
        // pushing the content off the bottom; with content 600 px and header 80 px the target is
        // -840.
        ValueAnimator.ofFloat(
            0f,
            -viewBinding.content.height.toFloat() - 3f * viewBinding.header.height.toFloat()
        )
            .apply {
                addUpdateListener {
                    val offset = animatedValue as Float
                    viewBinding.content.setMargins(bottom = offset.toInt())
                }
                duration = CONTENT_ANIMATION_MILLIS
                interpolator = AccelerateDecelerateInterpolator()
                start()
            }

        // The preview grows to full scale while its corner radius shrinks from 40 dp to 0.
        viewBinding.previewContainer.animate()
            .translationY(0f)
            .setDuration(CONTENT_ANIMATION_MILLIS)
            .scaleX(1f)
            .scaleY(1f)
            .setUpdateListener {
                viewBinding.previewContainer.setRadius(
                    dpToPx(40f) - it.animatedFraction * dpToPx(40f)
                )
                // Each control moves from 0 to its end offset in step with the animation fraction,
                // the reverse of animateContentOut.
                viewBinding.buttonExpand.translationX =
                    it.animatedFraction * endX
                viewBinding.buttonExpand.translationY =
                    it.animatedFraction * endY
                viewBinding.buttonEdit.translationX =
                    endX * it.animatedFraction
                viewBinding.buttonEdit.translationY =
                    endY * it.animatedFraction
                // The edit button fades out as the preview expands.
                viewBinding.buttonEdit.alpha = 1f - it.animatedFraction
                viewBinding.textPremiumBadge.translationX =
                    it.animatedFraction * controlsEndX + controlsEndY
                viewBinding.premiumBadgeBottom.translationX =
                    controlsEndX * it.animatedFraction + controlsEndY

                if (it.animatedFraction >= 0.5f) {
                    viewBinding.buttonExpand.setImageResource(DrawableIds.ic_fullscreen_exit)

                    // For the default style the arguments follow night mode: day mode gives (true,
                    // true) and night mode gives (false, false). Any other style passes the
                    // inverse of hasDarkStatusBar and false.
                    helper.applyStatusBar(
                        if (selectedDefaultStyle) !isNightMode else !currentLockStyle.hasDarkStatusBar,
                        selectedDefaultStyle && !isNightMode
                    )
                    helper.applyNavigationBar(!currentLockStyle.hasDarkStatusBar, false)
                }

                // The button is re-enabled and the flag set only at the very end, so taps during
                // the animation are ignored.
                if (it.animatedFraction >= 1f) {
                    viewBinding.previewContainer.setInteractable(true)
                    viewBinding.buttonExpand.isEnabled = true
                    isContentVisible = true
                }
            }
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()
    }

    /**
     * Stores the style for animateContentIn and builds a new preview view that fills the
     * container.
     */
    override fun showLockStylePreview(inputMethod: LockType, lockStyle: LockStyle) {
        currentLockStyle = lockStyle
        val preview =
            PvLockStylePreview(lockStyle, inputMethod, this, lockStyleTheme).createView()
        preview.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        // Removing the old views first keeps exactly one preview in the container.
        viewBinding.previewContainer.removeAllViews()
        viewBinding.previewContainer.addView(preview)
        ViewUtils.show(viewBinding.previewContainer)
        // The two premium badges follow isPremium, and the edit button follows canBeModified.
        ViewUtils.setVisible(viewBinding.textPremiumBadge, lockStyle.isPremium)
        ViewUtils.setVisible(viewBinding.premiumBadgeBottom, lockStyle.isPremium)
        ViewUtils.setVisible(viewBinding.buttonEdit, lockStyle.canBeModified)
        viewBinding.buttonExpand.isEnabled = true
    }

    override fun showTutorial() {
        SnackbarBuilder(viewBinding.root)
            .setMessageRes(StringRes2.lock_style_tutorial)
            .build()
            .show()
    }

    override fun showLockStyles(
        inputMethod: LockType, lockStyles: List<LockStyle>, selectedId: String
    ) {
        // The adapter receives the full list and the selected id on every call.
        lockStylesAdapter.updateStyles(inputMethod, lockStyles, selectedId, true)
    }

    override fun selectLockStyle(id: String) {
        // Changes only the adapter's highlighted style; the preview is not rebuilt here.
        lockStylesAdapter.selectedStyleId = id
    }

    override fun openPhotoPicker() {
        photoPicker.launchPicker()
    }

    override fun setProgressVisible(isVisible: Boolean) {
        // Dismissing first leaves at most one progress dialog; calling with false just dismisses
        // the current one.
        currentDialog?.dismiss()
        if (isVisible) {
            val dialog = MessageDialog.Builder(this)
                .setMessage(StringRes2.please_wait)
                .build()
            dialog.show()
            currentDialog = dialog
        }
    }
}
