/*
 * Draws a solid background color with a rays drawable and a radial highlight layered over it, both
 * held by views of the inflated binding. Both constructors inflate the layout, record how many
 * children it produced and call setupBackground, which has to happen before attachment because
 * onAttachedToWindow and onDetachedFromWindow drive the rays drawable. setColor swaps the color at
 * once. setColorAnimated grows a temporary view of the new color below the inflated children and
 * calls setColor when the reveal ends.
 */
package com.galtetor.app.rewrite.redesign.onboarding.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Color
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import unnamed.AccentColorIds
import unnamed.FrameLayoutBinding
import unnamed.ShineDrawable
import unnamed.StyleableAttrs
import unnamed.getThemeAttributeValue

/**
 * A `FrameLayout` that shows a background color with animated rays
 * and a radial highlight on top of it.
 */
class PvRaysBackgroundView : FrameLayout {

    private val binding: FrameLayoutBinding
    private lateinit var raysDrawable: ShineDrawable

    /**
     * Number of children of binding.root right after inflation; setColorAnimated uses it to slot
     * reveal views beneath them.
     */
    private var baseChildCount = 0

    /**
     * Used from code: takes the color directly and leaves the rays height at its layout default.
     */
    constructor(
        context: Context,
        @ColorInt color: Int
    ) : super(context) {
        binding = FrameLayoutBinding.inflate(
            LayoutInflater.from(context),
            this,
            true)
        baseChildCount = binding.root.childCount
        setupBackground(color)
    }

    /**
     * Used from XML: the background starts as the theme's accent color, and the rays height may
     * come from attributes.
     */
    constructor(
        context: Context,
        attributeSet: AttributeSet
    ) : super(context, attributeSet) {

        binding = FrameLayoutBinding.inflate(
            LayoutInflater.from(context),
            this,
            true
        )
        baseChildCount = binding.root.childCount

        applyAttributes(context, attributeSet, 0)
        setupBackground(context.getThemeAttributeValue(AccentColorIds.accent))
    }

    /**
     * Reveals the new color with a circular animation from the center, then applies it as the background.
     */
    fun setColorAnimated(@ColorInt color: Int) {
        val revealView = View(context)
        revealView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        revealView.setBackgroundColor(color)
        // The index is childCount minus baseChildCount. With no reveal running it is 0, under
        // every inflated child. A second, overlapping reveal gets index 1, above the first but
        // still below them, as long as only reveal views are added.
        binding.root.addView(revealView, binding.root.childCount - baseChildCount)

        // For a 1080 by 1920 view, the circle starts at radius 270 around the center and grows to
        // hypot(1080, 1920), about 2203.
        val minSide = min(width.toDouble(), height.toDouble()).toFloat()
        val startRadius = minSide / 4

        val endWidth: Float = binding.root.width.toFloat()
        val endHeight: Float = binding.root.height.toFloat()
        val endRadius: Float = hypot(endWidth, endHeight)

        val anim: Animator = ViewAnimationUtils.createCircularReveal(revealView, width / 2, height / 2, startRadius, endRadius)
        anim.duration = 1000
        anim.interpolator = AccelerateDecelerateInterpolator()
        anim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The final color is applied before the reveal view is removed, so the old color
                // never shows again.
                setColor(color)
                binding.root.removeView(revealView)
            }
        })
        anim.start()
    }

    private fun applyAttributes(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) {
        val typedArray = context.obtainStyledAttributes(
            attributeSet,
            StyleableAttrs.PvRaysBackgroundView,
            defStyleAttr,
            0
        )

        // Update height of the rays based on attributes
        val raysHeight = typedArray.getDimensionPixelSize(StyleableAttrs.PvRaysBackgroundView_raysHeight, -1)
        // -1 marks the attribute as unset; values of 0 and larger are applied, so a height of 0 is
        // allowed.
        if (raysHeight >= 0) {
            val raysView = binding.secondView
            // Assumes secondView sits in a FrameLayout; layout params from any other parent would
            // throw ClassCastException here.
            val lp = raysView.layoutParams as LayoutParams
            lp.height = raysHeight
            raysView.layoutParams = lp
        }
        typedArray.recycle()
    }

    private fun setupBackground(@ColorInt backgroundColor: Int) {
        binding.root.setBackgroundColor(backgroundColor)
        // Initializes the lateinit rays drawable that onAttachedToWindow and onDetachedFromWindow
        // use, so every constructor has to reach this call.
        raysDrawable = ShineDrawable(context, 0)
        binding.secondView.background = raysDrawable
        binding.firstView.background = createHighlightDrawable(backgroundColor)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        raysDrawable.startShine()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        raysDrawable.scheduleDismiss()
    }

    fun setColor(@ColorInt color: Int) {
        binding.root.setBackgroundColor(color)
        // Only the highlight is rebuilt; the rays drawable keeps running unchanged.
        binding.firstView.background = createHighlightDrawable(color)
    }

    companion object {

        private fun createHighlightDrawable(@ColorInt highlightColor: Int): Drawable {
            val paintDrawable = PaintDrawable()
            paintDrawable.shape = RectShape()
            paintDrawable.shaderFactory = RadialHighlightShaderFactory(highlightColor)
            return paintDrawable
        }

        private class RadialHighlightShaderFactory(@ColorInt private val highlightColor: Int) : ShapeDrawable.ShaderFactory() {

            /**
             * Called with the drawable's size, so the gradient follows resizes. For 1080 by 1920
             * it centers at (540, 1267.2) with radius 633.6 and fades from the color to
             * transparent with even stops. CLAMP keeps everything past the radius transparent.
             */
            override fun resize(width: Int, height: Int): Shader {
                return RadialGradient(
                    width * .5f,
                    height * .66f,
                    max(width.toFloat(), height.toFloat()) * .33f,
                    intArrayOf(highlightColor, Color.TRANSPARENT),
                    null,
                    Shader.TileMode.CLAMP)
            }

        }
    }
}
