/*
 * Handles PIN entry through two bindings. The input overlay's pattern listener forwards each
 * entered sequence as one string, and its start listener clears earlier input. The display binding
 * holds the logo. applyStyle reads the LOGO and INPUT_BOTTOM entries of a LockStyle, setting
 * colors and, for engraved effects only, a pair of shadow renderers. createOverlayView must run
 * before createView, because createView takes its context from inputViewBinding.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat

internal class PinStyleView : BaseInputView() {
    lateinit var inputViewBinding: PinInputBinding
    lateinit var displayViewBinding: PinDisplayBinding

    override fun createOverlayView(layoutInflater: LayoutInflater, parent: ViewGroup): View {
        inputViewBinding = PinInputBinding.inflate(layoutInflater, parent, false)
        inputViewBinding.input.addPatternListener { pattern: IntArray ->
            dispatchInput(pattern.joinToString(""))
        }
        inputViewBinding.input.addStartListener {
            dispatchClear()
        }
        return inputViewBinding.root
    }

    override fun setInputVisible(isInputVisible: Boolean) {
        inputViewBinding.input.patternVisible = isInputVisible
    }

    override fun reset() {
        // no-op
    }

    override fun setEnabled(isEnabled: Boolean) {
        inputViewBinding.input.isEnabled = isEnabled
    }

    override fun createView(layoutInflater: LayoutInflater, parent: ViewGroup): View {
        displayViewBinding = PinDisplayBinding.inflate(layoutInflater, parent, false)

        // The default logo color is resolved through the input binding's context, so calling this
        // before createOverlayView throws UninitializedPropertyAccessException on the lateinit
        // property.
        val accentColor = ContextCompat.getColor(inputViewBinding.root.context, R.color.logo_default)
        displayViewBinding.logo.color = accentColor

        return displayViewBinding.root
    }

    override fun applyStyle(style: LockStyle) {
        // A missing element, or one with a null color or shadow, leaves the current setting
        // unchanged.
        val logoStyle = style.elements[OverlayElement.LOGO]
        logoStyle?.textColor?.let { color ->
            displayViewBinding.logo.color = color
        }
        logoStyle?.shadow?.let { effect ->
            applyEffectToDisplay(effect)
        }
        val inputStyle = style.elements[OverlayElement.INPUT_BOTTOM]
        inputStyle?.textColor?.let { color ->
            setInputColor(color)
        }
        inputStyle?.shadow?.let { effect ->
            applyEffectToInput(effect)
        }
    }

    override fun setAnimationDuration(duration: Long) {
        // not implemented
    }

    override fun setColor(color: Int, isFinal: Boolean) {
        // not implemented
    }

    fun setInputColor(color: Int) {
        inputViewBinding.input.color = color
    }

    override fun setLogoVisible(isLogoVisible: Boolean) {
        ViewUtils.setVisible(displayViewBinding.logo, isLogoVisible)
    }

    fun applyEffectToInput(effect: EmptyBase) {
        // Any effect other than LockStyleEngravedEffect is ignored. An engraved effect becomes an
        // InnerShadowEffect in the outer color and an InnerShadow in the inner color, both sharing
        // the same dx, dy and radius.
        if (effect is LockStyleEngravedEffect) {
            val effectsFun = {
                listOf<PathRenderer>(InnerShadowEffect(effect.outerColor, effect.dx, effect.dy, effect.radius), InnerShadow(effect.innerColor, effect.dx, effect.dy, effect.radius))
            }
            inputViewBinding.input.setEffects(effectsFun())
        }
    }

    fun applyEffectToDisplay(effect: EmptyBase) {
        if (effect is LockStyleEngravedEffect) {
            // Builds the same two renderers as applyEffectToInput but sets them on the logo.
            val effects = listOf<PathRenderer>(InnerShadowEffect(effect.outerColor, effect.dx, effect.dy, effect.radius), InnerShadow(effect.innerColor, effect.dx, effect.dy, effect.radius))
            displayViewBinding.logo.setEffects(effects)
        }
    }
}
