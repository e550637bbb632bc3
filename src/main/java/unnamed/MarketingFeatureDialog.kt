/*
 * Shows a dialog that promotes one LockStyle2, which it reads back from the fragment arguments.
 * The title, description, button text and the two background drawables are built lazily, so each
 * is built only once, when first used in onAttach or onCreateDialog. The tracker drawable's
 * animation starts in onAttach and stops in onStop. Both buttons hand off to the presenter, and
 * any dismissal of the dialog reports onSkipped to it, including one requested through close().
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import com.galtetor.app.App
import kotlin.math.min

/**
 * Dialog promoting one LockStyle2, which must be supplied through newInstance so the
 * arguments hold it.
 */
class MarketingFeatureDialog : BaseMvpDialogFragment<LockStylesView, LockStylesPresenter>(), LockStylesView {

    companion object {
        /**
         * This is the only place the "marketingFeature" key is written, and buildFeature reads it
         * back, so an instance made with the bare constructor has no arguments and fails on first
         * use of feature.
         */
        fun newInstance(feature: LockStyle2): MarketingFeatureDialog {
            return MarketingFeatureDialog().apply {
                arguments = Bundle().apply {
                    putSerializable("marketingFeature", feature)
                }
            }
        }
    }

    /**
     * Each lazy value is computed once on first access; the values need arguments or an activity,
     * so they must not be read before the fragment is attached.
     */
    private val feature by lazy { buildFeature() }
    private val title by lazy { buildTitle() }
    private val description by lazy { buildDescription() }
    private val action by lazy { buildAction() }
    private val tracker by lazy { buildTracker() }
    private val background by lazy { buildBackground() }

    /**
     * Assigned only in onCreateDialog; reading it earlier throws.
     */
    private lateinit var viewBinding: MarketingFeatureBinding

    /**
     * Joins prefix and feature title with a space and colors only the prefix: with a 6-character
     * prefix the span covers indices 0–5, leaving the space and title unstyled.
     */
    private fun buildTitle(): SpannableString {
        val bypassText = getString(R.string.marketing_title_prefix)
        val featureTitle = getString(feature.titleRes)
        return SpannableString("$bypassText $featureTitle").apply {
            setSpan(ForegroundColorSpan(requireActivity().getThemeAttributeValue(R.attr.colorAccent)), 0, bypassText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    private fun buildAction(): String = getString(feature.actionRes)

    private fun buildDescription(): String = getString(feature.descriptionRes)

    /**
     * Throws if the key is absent or holds another type, since the cast is unchecked for null.
     */
    private fun buildFeature(): LockStyle2 {
        val arguments = requireArguments()
        return arguments.getSerializable("marketingFeature") as LockStyle2
    }

    /**
     * Being lazy, the same instance is animated from onAttach and later set as the preview
     * background.
     */
    private fun buildTracker(): AnimatedBackgroundDrawable {
        return AnimatedBackgroundDrawable(requireActivity())
    }

    /**
     * Falls back to white when no activity is attached. For a 300×600 view the gradient centers at
     * (150, 396) with radius 99, fading accent to transparent; CLAMP keeps everything beyond the
     * radius transparent.
     */
    private fun buildBackground(): PaintDrawable {
        val accentColor = activity?.getThemeAttributeValue(R.attr.colorAccent) ?: Color.WHITE
        return PaintDrawable().apply {
            shape = RectShape()
            shaderFactory = object : ShapeDrawable.ShaderFactory() {
                override fun resize(width: Int, height: Int): Shader {
                    val centerX = width.toFloat() * 0.5f
                    val centerY = height.toFloat() * 0.66f
                    val endRadius = min(width, height) * 0.33f
                    return RadialGradient(centerX, centerY, endRadius, intArrayOf(accentColor, Color.TRANSPARENT), null, Shader.TileMode.CLAMP)
                }
            }
        }
    }

    /**
     * First access here also creates the tracker, before any view exists.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        tracker.startAnimation()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        viewBinding = MarketingFeatureBinding.inflate(layoutInflater)

        viewBinding.blurredPreview.background = tracker
        viewBinding.previewBackground.background = background
        viewBinding.preview.setImageResource(feature.previewRes)
        viewBinding.title.text = title
        viewBinding.description.text = description

        viewBinding.buttonPrimary.text = action
        viewBinding.buttonPrimary.setOnClickListener(this::onPrimaryClicked)
        viewBinding.buttonSecondary.setOnClickListener(this::onSecondaryClicked)

        // The dialog's only content is the binding root, so all buttons and texts come from the
        // layout above.
        return AlertDialogBuilder(requireActivity())
            .setView(viewBinding.root)
            .create()
    }

    override fun onStart() {
        super.onStart()
        // E.g. 1080px display and 400dp at density 2.75 (1100px) gives 1080.
        val displayWidth = resources.displayMetrics.widthPixels
        val maxDialogWidth = requireActivity().dpToPx(400F).toInt()
        val width = min(displayWidth, maxDialogWidth)
        // Limits the dialog to 400dp or the screen width, whichever is smaller
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Pairs with the start in onAttach.
     */
    override fun onStop() {
        super.onStop()
        tracker.stopAnimation()
    }

    override fun newPresenter(): LockStylesPresenter {
        // The presenter receives the same feature the dialog shows.
        return LockStylesPresenter(feature, App.appConfig)
    }

    /* LockStylesView */

    override fun close() {
        // Dismissing runs onDismiss below, so the presenter also gets onSkipped.
        dismiss()
    }

    /* Listeners */

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs for any dismissal, whichever button or back action caused it.
        presenter.onSkipped()
    }

    private fun onPrimaryClicked(view: View) {
        presenter.startLockStyles()
    }

    private fun onSecondaryClicked(view: View) {
        presenter.dismiss()
    }

}
