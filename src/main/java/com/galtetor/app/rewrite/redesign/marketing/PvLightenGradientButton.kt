/*
 * A Material button with a translucent white-to-transparent vertical gradient drawn over its
 * normal content. clipToOutline keeps that overlay inside the button's outline. The overlay paint
 * is created once, and onSizeChanged gives it a new shader sized to the current height before it
 * is drawn.
 */
package com.galtetor.app.rewrite.redesign.marketing

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton
import unnamed.unsafeLazy

@Suppress("LeakingThis")
class PvLightenGradientButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : MaterialButton(context, attrs, defStyle) {
  private val overlayPaint: Paint by unsafeLazy { createOverlayPaint() }

  init {
    clipToOutline = true
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), overlayPaint)
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    // Fully white at the top, fading to transparent at y = h. CLAMP holds the end colors beyond
    // that range.
    overlayPaint.shader = LinearGradient(
        0f, 0f, 0f, h.toFloat(), Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP)
  }

  companion object {
    private fun createOverlayPaint(): Paint {
      val paint = Paint()
      paint.isDither = true
      // 90 of 255, so the gradient is drawn at about 35% opacity.
      paint.alpha = 90

      return paint
    }
  }
}
