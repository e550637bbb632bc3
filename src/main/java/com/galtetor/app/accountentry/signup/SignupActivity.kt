/*
 * Runs a multi-step onboarding flow inside one activity, showing each step as a fragment in a
 * single container. Each SignupView show method sets the back button's visibility and tint,
 * records the fragment in currentStep and replaces the container with a slide-in animation. Most
 * steps first attach the shared presenter so the fragment can call back into it. The system back
 * key and the on-screen back button both go through onBackPressed, where the current step, the
 * button's visibility and then the presenter can each consume the press. Fragment callbacks
 * (permission result, chosen files, picked album) are passed on to the presenter.
 */
package com.galtetor.app.accountentry.signup

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.isGone
import com.getkeepsafe.morpheus.R
import com.galtetor.app.App
import com.galtetor.core.rewrite.import_.ImportFile
import unnamed.Album2 as AlbumItem
import unnamed.AlbumPhotoFragment
import unnamed.AlbumPickerListener
import unnamed.AlbumFragment
import unnamed.ImportAlbum as AlbumSummary
import unnamed.ChooseFileFragment
import unnamed.ContextCompat2
import unnamed.FlowStep
import unnamed.FragmentHelper
import unnamed.ImportFragment
import unnamed.MvpActivity
import unnamed.PermissionFragment
import unnamed.ResourceIds
import unnamed.SignupFlowPresenter as SignupPresenter
import unnamed.SignupStepListener
import unnamed.SignupView
import unnamed.SyncFragment
import unnamed.WelcomeFragment
import unnamed.fadeIn
import unnamed.hide
import unnamed.setVisible

class SignupActivity : MvpActivity<SignupView, SignupPresenter>(), SignupView, SignupStepListener, AlbumPickerListener {
    private val chooseFileFragment by lazy { ChooseFileFragment.newInstance() }
    private val syncFragment by lazy { SyncFragment.newInstance() }
    private val importFragment by lazy { ImportFragment() }
    private val permissionFragment by lazy { PermissionFragment() }
    private val welcomeFragment by lazy { WelcomeFragment.newInstance(true) }
    /**
     * The fragment most recently put on screen; it stays null until the first show call, so the
     * back-press check on it is skipped until then.
     */
    private var currentStep: FlowStep? = null

    override fun createPresenter() = SignupPresenter()

    override fun getLayoutId() = R.layout.multistep_flow_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the forced light mode is already in place when the base
        // class sets up the activity.
        delegate.localNightMode = AppCompatDelegate.MODE_NIGHT_NO
        super.onCreate(savedInstanceState)
        // The step label and back button start hidden; the show methods reveal or hide the button
        // later through animateBackButton.
        findViewById<TextView>(ResourceIds.step).setVisible(false)
        val backButton = findViewById<ImageView>(ResourceIds.backButton)
        backButton.setVisible(false)
        // The on-screen button reuses the system back path, so both are filtered by the same
        // checks.
        findViewById<ImageView>(ResourceIds.backButton).setOnClickListener { onBackButtonClick(it) }
    }

    override fun onBackPressed() {
        // The current step, a hidden back button or the presenter may swallow the back press
        if (currentStep?.isShowing == true) {
            return
        }

        // A hidden back button means the current step offers no way back (welcome and import hide
        // it), so the press is ignored rather than closing the activity.
        if (findViewById<ImageView>(ResourceIds.backButton).isGone) {
            return
        }

        // The presenter returns true when it handled the press itself; only false falls through to
        // the default behaviour, which finishes the activity.
        if (presenter.onBackPressed()) {
            return
        }

        super.onBackPressed()
    }

    override fun onPermissionResult() {
        presenter.onPermissionResult()
    }

    override fun showWelcome() {
        animateBackButton(false)
        currentStep = welcomeFragment
        FragmentHelper.replaceFragment(this, welcomeFragment, R.id.fragment_container,
                R.anim.animation_fragment_slide_in_right, R.anim.animation_fragment_slide_out_left, true)
        setBackButtonTint(R.color.white)
    }

    /**
     * The currentStep parameter shadows the field of the same name; both numbers are formatted
     * into the progress string resource.
     */
    override fun setStepProgress(currentStep: Int, totalSteps: Int) {
        findViewById<TextView>(ResourceIds.step).text = ContextCompat2.getFormattedString(this, R.string.welcome_flow_step_progress, currentStep, totalSteps)
    }

    override fun showChooseFile() {
        animateBackButton(true)
        // The presenter is attached before the fragment is swapped in, so the fragment has it once
        // it is created.
        chooseFileFragment.attachPresenter(presenter)
        currentStep = chooseFileFragment
        FragmentHelper.replaceFragment(this, chooseFileFragment, R.id.fragment_container,
                R.anim.animation_fragment_slide_in_right, R.anim.animation_fragment_slide_out_left, true)
        setBackButtonTint(R.color.black)
    }

    override fun showAlbumPhotos(album: AlbumSummary) {
        animateBackButton(true)
        // A new fragment is built on each call because it is created from the given album; the
        // lazy fragments above are reused instead.
        val fragment = AlbumPhotoFragment.newInstance(album)
        fragment.attachPresenter(presenter)
        currentStep = fragment
        FragmentHelper.replaceFragment(this, fragment, R.id.fragment_container, R.anim.animation_fragment_slide_in_right, R.anim.animation_fragment_slide_out_left, true)
        setBackButtonTint(R.color.white)
    }

    override fun showSignUpDialog() {
        // Signup is handed to the rewrite manager under the "SignUp" screen key rather than shown
        // as a step in this container.
        App.instance.rewriteManager.openNextScreen(this, "SignUp", true)
    }

    override fun onImportFilesSelected(importFiles: Collection<ImportFile>) {
        presenter.onImportFilesSelected(importFiles)
    }

    override fun showImport() {
        animateBackButton(false)
        importFragment.attachPresenter(presenter)
        currentStep = importFragment
        FragmentHelper.replaceFragment(this, importFragment, R.id.fragment_container,
                R.anim.animation_fragment_slide_in_right, R.anim.animation_fragment_slide_out_left, true)
        setBackButtonTint(R.color.white)
    }

    /**
     * This step leaves the back-button tint unchanged, so it keeps the colour set by the previous
     * step.
     */
    override fun showSync() {
        animateBackButton(true)
        syncFragment.attachPresenter(presenter)
        currentStep = syncFragment
        FragmentHelper.replaceFragment(this, syncFragment, R.id.fragment_container,
                R.anim.animation_fragment_slide_in_right, R.anim.animation_fragment_slide_out_left, true)
    }

    override fun showAlbum(album: AlbumItem) {
        animateBackButton(true)

        // Unlike the other steps, no presenter is attached to this fragment.
        val fragment = AlbumFragment.newInstance(true, album.id)
        currentStep = fragment
        FragmentHelper.replaceFragment(this, fragment, R.id.fragment_container,
                R.anim.animation_fragment_slide_in_right, R.anim.animation_fragment_slide_out_left, true)
        setBackButtonTint(R.color.white)
    }

    override fun onAlbumSelected(album: AlbumItem) {
        presenter.onAlbumSelected(album)
    }

    private fun onBackButtonClick(v: View) {
        onBackPressed()
    }

    private fun showBackButton() {
        findViewById<ImageView>(ResourceIds.backButton).fadeIn()
    }

    private fun setBackButtonTint(@ColorRes color: Int) {
        val colorToTint = ContextCompat2.getColor(this, color)
        findViewById<ImageView>(ResourceIds.backButton).imageTintList = ColorStateList.valueOf(colorToTint)
    }

    /**
     * Showing waits 200 ms and then fades the button in, while hiding takes effect at once. For
     * example, showChooseFile starts the fragment replace and the button appears about 200 ms
     * later.
     */
    private fun animateBackButton(shouldShow: Boolean) {
        if (shouldShow) {
            findViewById<ImageView>(ResourceIds.backButton).postDelayed({
                showBackButton()
            }, 200)
        } else {
            findViewById<ImageView>(ResourceIds.backButton).hide()
        }
    }

    companion object {
        fun create(context: Context): Intent = Intent(context, SignupActivity::class.java)
    }
}
