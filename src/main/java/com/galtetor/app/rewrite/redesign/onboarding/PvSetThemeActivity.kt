package com.galtetor.app.rewrite.redesign.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.os.BundleCompat
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.base.mvp.PvBasePresenterActivity
import unnamed.AppTheme
import unnamed.OnboardingThemePresenter
import unnamed.R
import unnamed.ThemeView2

/** The onboarding step where the new user picks the app's colour theme. */
class PvSetThemeActivity : PvBasePresenterActivity<ThemeView2, OnboardingThemePresenter>(), ThemeView2 {
    private lateinit var themeList: RadioGroup
    private lateinit var preview: View

    override fun createPresenter(): OnboardingThemePresenter {
        val signupDetails = intent.extras?.let {
            BundleCompat.getParcelable(it, "signup_details", PvSignupDetails::class.java)
        } ?: PvSignupDetails()
        return OnboardingThemePresenter(intent.getStringExtra("from"), signupDetails, App.settings.onboardingFlow, App.appConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_theme)
        themeList = findViewById(R.id.themeList)
        preview = findViewById(R.id.themePreview)
        findViewById<Button>(R.id.nextButton).setOnClickListener { presenter.saveTheme() }
    }

    override fun showThemes(themes: Array<AppTheme>) {
        themeList.removeAllViews()
        themes.forEach { theme ->
            themeList.addView(RadioButton(this).apply {
                id = View.generateViewId()
                tag = theme
                text = theme.title
                setOnClickListener { presenter.selectTheme(theme) }
            })
        }
    }

    override fun setTheme(theme: AppTheme, animate: Boolean) {
        themeList.findViewWithTag<RadioButton>(theme)?.isChecked = true
        val color = theme.getPrimaryColor(this)
        if (animate) {
            preview.animate().alpha(0f).setDuration(150).withEndAction {
                preview.setBackgroundColor(color)
                preview.animate().alpha(1f).setDuration(150).start()
            }.start()
        } else {
            preview.setBackgroundColor(color)
        }
    }

    companion object {
        fun createIntent(context: Context, from: String, signupDetails: PvSignupDetails): Intent =
            Intent(context, PvSetThemeActivity::class.java)
                .putExtra("from", from)
                .putExtra("signup_details", signupDetails)
    }
}
