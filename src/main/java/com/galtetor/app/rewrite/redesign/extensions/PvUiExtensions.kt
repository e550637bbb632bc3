/*
 * Extension helpers for UI code. They cover intercepting link taps in text views, resolving theme
 * attributes, computing screen bounds of rotated views, checking and normalizing strings, simple
 * point math, and picking a plural media-count message.
 */
package com.galtetor.app.rewrite.redesign.extensions

import android.content.Context
import android.graphics.PointF
import android.graphics.Rect
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.util.Patterns
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.appcompat.view.ContextThemeWrapper
import com.galtetor.core.rewrite.media.model.MediaFile
import java.net.MalformedURLException
import java.net.URISyntaxException
import java.net.URL
import kotlin.math.sqrt
import unnamed.MimeTypes
import unnamed.AccentColorIds
import unnamed.Logger2
import unnamed.PluralRes
import unnamed.Theme
import unnamed.getOriginalMedia
import unnamed.locationOnScreen
import unnamed.normalizeAngle

/**
 * On ACTION_UP the touch point is moved into text coordinates by removing the total padding and
 * adding the scroll offset. It is then mapped to a line and a character offset, and the URLSpan at
 * that offset is looked up. If the callback returns true the tap is consumed; otherwise the
 * standard LinkMovementMethod handling runs.
 */
fun TextView.setLinkClickListener(onLinkClick: ((String) -> Boolean)? = null) {
    this.movementMethod = object : LinkMovementMethod() {
        override fun onTouchEvent(
            widget: TextView,
            buffer: Spannable,
            event: MotionEvent,
        ): Boolean {
            val action = event.action
            if (action == MotionEvent.ACTION_UP) {
                var x = event.x.toInt()
                var y = event.y.toInt()
                x -= widget.totalPaddingLeft
                y -= widget.totalPaddingTop
                x += widget.scrollX
                y += widget.scrollY
                val layout = widget.layout
                val line = layout.getLineForVertical(y)
                val off = layout.getOffsetForHorizontal(line, x.toFloat())
                try {
                    val link = buffer.getSpans(off, off, URLSpan::class.java)
                    if (!link.isNullOrEmpty()) {
                        // Only the first span found at the offset is passed to the callback.
                        if (onLinkClick?.invoke(link[0].url) == true) {
                            return true
                        }
                    }
                } catch (e: Exception) {
                    // Any failure is logged and the event falls through to the default handling
                    // below.
                    Logger2.ErrorLogger.e(e)
                }
            }

            return super.onTouchEvent(widget, buffer, event)
        }
    }
    // This replaces the view's text, so links must already be set before calling this.
    stripLinkUnderlines()
}

fun TextView.stripLinkUnderlines() {
    // Works on a spannable copy and assigns it back at the end. For each URLSpan it adds, over the
    // same range with flags 0, a URLSpan with the same url whose drawing turns underline off.
    val s = SpannableString(this.text)
    val spans = s.getSpans(0, s.length, URLSpan::class.java)
    for (span in spans) {
        val end = s.getSpanEnd(span)
        val start = s.getSpanStart(span)
        val removeUnderlineSpan: URLSpan = object : URLSpan(span.url) {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }
        s.setSpan(removeUnderlineSpan, start, end, 0)
    }
    this.text = s
}

fun View.setThemeBackground(backgroundAttr: Int) {
    val outValue = TypedValue()
    // Resolves references through to a resource id. If the attribute is missing or holds a raw
    // value, resourceId is 0, and setBackgroundResource(0) clears the background.
    this.context.theme.resolveAttribute(backgroundAttr, outValue, true)
    val backgroundResId = outValue.resourceId
    this.setBackgroundResource(backgroundResId)
}

fun View.setDelayedClickListener(block: (View) -> Unit) =
    setOnClickListener {
        // The block runs 100 ms after the click and receives this view.
        postDelayed({
            block(this)
        }, 100L)
    }

fun View.getBoundsOnScreen(): Rect {
    val location = locationOnScreen()

    // The on-screen location is where the view's own top-left corner ends up after rotation, and
    // the box is built around it. For example, at 90 degrees with location (300, 100), width 200
    // and height 50, this gives Rect(250, 100, 300, 300). Any angle other than 90, 180 or 270 uses
    // the unrotated bounds.
    return when (rotation.toInt().normalizeAngle()) {
        90 -> {
            val left = location[0] - height
            val top = location[1]
            val right = location[0]
            val bottom = location[1] + width

            Rect(left, top, right, bottom)
        }
        180 -> {
            val left = location[0] - width
            val top = location[1] - height
            val right = location[0]
            val bottom = location[1]

            Rect(left, top, right, bottom)
        }
        270 -> {
            val left = location[0]
            val top = location[1] - width
            val right = location[0] + height
            val bottom = location[1]

            Rect(left, top, right, bottom)
        }
        else -> {
            val left = location[0]
            val top = location[1]
            val right = location[0] + width
            val bottom = location[1] + height

            Rect(left, top, right, bottom)
        }
    }
}

val String.isValidEmail: Boolean
    get() = !this.isBlank() && Patterns.EMAIL_ADDRESS.matcher(this).matches()

val String.isValidUrl: Boolean
    get() {
        return try {
            URL(this).toURI()
            this.contains(".")
        } catch (e: MalformedURLException) {
            false
        } catch (e: URISyntaxException) {
            false
        }
    }

/**
 * The receiver is the fraction and is not clamped, so 0.25f.lerp(10f, 20f) is 12.5f and
 * 2f.lerp(10f, 20f) is 30f.
 */
fun Float.lerp(startValue: Float, endValue: Float): Float {
    return startValue + this * (endValue - startValue)
}

fun PointF.distanceBetween(end: PointF): Float {
    return this.distanceTo(end.x, end.y)
}

fun PointF.distanceTo(x: Float, y: Float): Float {
    val distX = x - this.x
    val distY = y - this.y
    return sqrt((distX * distX) + (distY * distY))
}

fun Context.getMediaCountMessage(items: List<MediaFile>): String {
    // The plural kind is chosen from the unwrapped originals, but the quantity is the count of all
    // items. With 3 items, two originals that are images and one null, the photo plural is used
    // with quantity 3. An empty list also falls back to the photo plural.
    val media = items.mapNotNull { it.getOriginalMedia() }
    val pluralRes = when {
        media.isEmpty() -> PluralRes.photoCount
        media.all { MimeTypes.isImage(it.mimeType) } -> PluralRes.photoCount
        media.all { MimeTypes.isVideo(it.mimeType) } -> PluralRes.videoCount
        media.all { MimeTypes.isAudio(it.mimeType) } -> PluralRes.audioCount
        else -> PluralRes.itemCount
    }

    return resources.getQuantityString(pluralRes, items.size)
}

fun Theme.resolveDefaultThemeAttr(context: Context): Int {
    return this.resolveThemeAttr(context, AccentColorIds.accentColor)
}

fun Theme.resolveThemeAttr(context: Context, @AttrRes attr: Int): Int {
    // The attribute is resolved against this theme's style, not the context's own theme. The raw
    // data is returned, such as a color int, and it stays 0 when the attribute is not found.
    val theme = ContextThemeWrapper(context, this.style).theme
    val typedValue = TypedValue()
    theme.resolveAttribute(attr, typedValue, true)
    return typedValue.data
}

fun SpannableString.setSpans(start: Int, end: Int, flags: Int, vararg spans: Any?) =
    spans.forEach { this.setSpan(it, start, end, flags) }

val String.normalizedUrl: String
    get() {
        fun withHttpScheme(url: String) =
            when {
                !url.startsWith("http://") && !url.startsWith("https://") -> "http://$url"
                else -> url
            }
        return this
            .trim { it <= ' ' }
            .let(::withHttpScheme)
    }
