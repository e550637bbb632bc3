/*
 * Draws a stack of background layers (solid colors, bitmaps and top-to-bottom gradients) built
 * from a background model. Setting the background property detaches and drops the old layers, then
 * rebuilds them through addBackground, which turns each supported background, or each part of a
 * composite one, into a Layer. onDraw walks the layers in list order with one shared Paint, so
 * later layers paint over earlier ones and each layer sets the paint values it needs. Bitmap
 * layers with parallax start a shared GravityTracker when created, redraw the view on each tracker
 * callback and release the tracker on detach.
 */
package com.galtetor.app.rewrite.redesign.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View

import unnamed.AppTheme
import unnamed.BaseDefaults
import unnamed.CompositeBackground
import unnamed.GravityTracker
import unnamed.LockStyleColorBackground
import unnamed.PvLockStyleGradientBackground
import unnamed.TextStyle
import unnamed.getDrawableCompat

class PvLockScreenBackgroundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Shared by every layer: ColorLayer sets its color and alpha before drawing, BitmapLayer sets
     * only alpha, and GradientLayer does not use it.
     */
    private val paint = Paint().apply {
        color = Color.BLUE
        style = Paint.Style.FILL
    }
    /**
     * Created on first use, so a view with no parallax bitmap layer never builds a tracker; all
     * parallax layers share this one instance.
     */
    private val accelerometer by lazy { createAccelerometer(context = context) }

    /**
     * Compared with equals: an equal value keeps the current layers, while a different value, null
     * included, detaches and drops them first, and a non-null value is then rebuilt into layers.
     */
    var background: BaseDefaults? = null
        set(value) {
            if (field != value) {
                clearLayers()
                value?.let { addBackground(it) }
            }

            field = value
        }
    var appTheme: AppTheme? = null

    /**
     * Drawn in list order, so index 0 is at the bottom.
     */
    val layers: MutableList<Layer> = mutableListOf()

    /**
     * Appends rather than replaces, so a direct call stacks on top of existing layers. A
     * CompositeBackground contributes each of its parts in order, and anything else counts as a
     * single part. Parts of unknown type, and TextStyle parts whose drawable is not a
     * BitmapDrawable, become null and are dropped by filterNotNull.
     */
    fun addBackground(background: BaseDefaults) {
        layers += ((background as? CompositeBackground)
            ?.layers ?: listOf(background))
                .map {
                    when (it) {
                        is LockStyleColorBackground -> ColorLayer(it)
                        is TextStyle -> {
                            // Load the drawable resource; only bitmaps can be drawn as a layer
                            val drawable = context.getDrawableCompat(it.drawableRes)

                            if (drawable is BitmapDrawable) {
                                BitmapLayer(
                                    drawable = drawable,
                                    backgroundResource = it
                                )
                            } else {
                                null
                            }
                        }

                        is PvLockStyleGradientBackground -> GradientLayer(it)
                        else -> null
                    }
                }
                .filterNotNull()
    }

    /**
     * Detaching before clearing lets parallax bitmap layers release the tracker while they are
     * still reachable.
     */
    fun clearLayers() {
        layers.forEach { it.detach() }
        layers.clear()
    }

    /**
     * Runs each layer's detach hook but leaves the layers in the list.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        layers.forEach { it.detach() }
    }

    override fun onDraw(canvas: Canvas) {
        layers.forEach { it.draw(canvas, paint) }
    }

    /**
     * Inner so subclasses can read the view's width, height, context, appTheme and tracker; detach
     * does nothing unless overridden.
     */
    abstract inner class Layer() {
        abstract fun draw(canvas: Canvas, paint: Paint)
        open fun detach() {}
    }

    inner class ColorLayer(private val solidBackground: LockStyleColorBackground): Layer() {

        override fun draw(canvas: Canvas, paint: Paint) {
            // Falls back to the theme's primary color, then to 0, which is fully transparent.
            paint.color = solidBackground.color ?: appTheme?.getPrimaryColor(context) ?: 0
            paint.alpha = Color.alpha(paint.color)
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        }
    }

    inner class BitmapLayer(
        private val drawable: BitmapDrawable,
        private val backgroundResource: TextStyle
    ): Layer() {
        private val destRect = RectF()
        /**
         * The whole bitmap is the source rectangle, computed once at construction.
         */
        private val srcRect = Rect(
            0,
            0,
            drawable.bitmap.width,
            drawable.bitmap.height
        )

        init {
            // Only a layer with a nonzero parallax factor starts the tracker; each callback
            // invalidates the view so the new offset is drawn.
            if (backgroundResource.parallaxX != 0f || backgroundResource.parallaxY != 0f) {
                accelerometer.start { invalidate() }
            }
        }

        override fun detach() {
            super.detach()

            // Mirrors the check in init, so only layers that started the tracker release it.
            if (backgroundResource.parallaxX == 0f && backgroundResource.parallaxY == 0f) {
                return
            }

            accelerometer.release()
        }

        override fun draw(canvas: Canvas, paint: Paint) {
            val bitmap = drawable.bitmap
            paint.alpha = backgroundResource.alpha

            // Example: parallaxX 0.1, width 1000 and orientation.x 0.5 shift the layer by 50 px;
            // save and restore keep the shift from reaching later layers.
            val shouldTranslate = backgroundResource.parallaxX != 0f || backgroundResource.parallaxY != 0f
            if (shouldTranslate) {
                canvas.save()
                canvas.translate(
                    backgroundResource.parallaxX * width * accelerometer.orientation.x,
                    backgroundResource.parallaxY * height * accelerometer.orientation.y
                )
            }

            // Exceptions while drawing are caught here, so the canvas is still restored below.
            runCatching {
                // Position 0,0 selects tiling; any other position draws one image.
                if (backgroundResource.positionX == 0f && backgroundResource.positionY == 0f) {
                    val scaledWidth = bitmap.width * backgroundResource.scale
                    val scaledHeight = bitmap.height * backgroundResource.scale

                    // Calculate number of tiles needed
                    val numColumns = (width / scaledWidth + 1).toInt()
                    // Example: view width 1000, bitmap width 300 and scale 1 give 1000/300 + 1 =
                    // 4.33, truncated to 4 tiles covering 1200 px, so the last partial tile fills
                    // the edge.
                    val numRows = (height / scaledHeight + 1).toInt()

                    // Tile the image across the entire view
                    for (row in 0 until numColumns) {
                        for (col in 0 until numRows) {
                            val left = row * scaledWidth
                            val top = col * scaledHeight
                            destRect.set(left, top, left + scaledWidth, top + scaledHeight)
                            canvas.drawBitmap(bitmap, srcRect, destRect, paint)
                        }
                    }
                } else {
                    // Width is a fraction of the view width and height follows the bitmap's aspect
                    // ratio: scale 0.5, view width 1000 and a 200x100 bitmap give 500x250, and
                    // positionX 0.2 puts the left edge at 200.
                    val scaledWidth = width * backgroundResource.scale
                    val imageRatio = bitmap.height.toFloat() / bitmap.width
                    val scaledHeight = scaledWidth * imageRatio
                    val left = width * backgroundResource.positionX
                    val top = height * backgroundResource.positionY

                    destRect.set(left, top, left + scaledWidth, top + scaledHeight)
                    canvas.drawBitmap(bitmap, srcRect, destRect, paint)
                }
            }

            if (shouldTranslate) {
                canvas.restore()
            }
        }
    }

    inner class GradientLayer(bg: PvLockStyleGradientBackground): Layer() {
        /**
         * Built once from the background's start and end colors.
         */
        val gradient = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(
            bg.startColor,
            bg.endColor
        ))

        override fun draw(canvas: Canvas, paint: Paint) {
            // Bounds are reset on each draw so the gradient follows size changes.
            gradient.setBounds(0, 0, width, height)
            gradient.draw(canvas)
        }
    }
}

/**
 * Each call makes a new tracker; the view calls it once through its lazy property.
 */
private fun createAccelerometer(context: Context) = GravityTracker(context)
