/*
 * Builds a bottom bar that shows a caller-supplied view instead of the standard snackbar layout.
 * The factory creates the bar with a callback whose content animations do nothing and sets its
 * duration. It then styles the bar's view with a background resolved from a theme attribute, an
 * elevation and a shadow-offset outline provider. The init block clears padding and background
 * first, so the styling applied afterwards decides the bar's look.
 */
package com.galtetor.app.rewrite.util

import android.annotation.SuppressLint
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.radaee.viewlib.R
import com.google.android.material.snackbar.ContentViewCallback
import unnamed.ElevationOutlineProvider

class CustomSnackbar(
    parent: ViewGroup,
    val content: View,
    contentViewCallback: ContentViewCallback,
) : BaseTransientBottomBar<CustomSnackbar>(parent, content, contentViewCallback) {

    init {
        // Zero padding lets the content view fill the bar edge to edge; the transparent colour is
        // replaced when makeSnackbar assigns its drawable.
        view.setPadding(0, 0, 0, 0)
        view.setBackgroundColor(Color.TRANSPARENT)
    }

    fun setDismissible(setDismissible: Boolean) {
        // False installs a behavior whose canSwipeDismissView always returns false, so swipes
        // cannot dismiss the bar; true passes null instead.
        behavior = if (setDismissible) {
            null
        } else {
            object : Behavior() {
                override fun canSwipeDismissView(child: View): Boolean {
                    return false
                }
            }
        }
    }

    companion object Factory {
        @SuppressLint("RestrictedApi")
        fun makeSnackbar(
            parent: ViewGroup,
            content: View,
            duration: Int,
        ): CustomSnackbar {

            // Both hooks are empty, so showing and hiding apply no extra animation to the content
            // view itself.
            val callback = object : ContentViewCallback {
                override fun animateContentIn(delay: Int, duration: Int) {
                }

                override fun animateContentOut(delay: Int, duration: Int) {
                }
            }
            val customSnackbar = CustomSnackbar(parent, content, callback)

            customSnackbar.setDuration(duration)

            val snackbarView = customSnackbar.view

            // The background is taken from the theme's action mode background attribute
            val array: TypedArray = content.context.theme.obtainStyledAttributes(
                R.style.AppBaseTheme,
                intArrayOf(com.getkeepsafe.morpheus.R.attr.ksActionModeBackground)
            )
            // The default 0 is returned when the style does not set the attribute; the array is
            // recycled once this single value is read.
            val resourceId = array.getResourceId(0, 0)
            array.recycle()
            snackbarView.background = ContextCompat.getDrawable(content.context, resourceId)

            val resources: Resources = content.context.resources
            snackbarView.elevation =
                resources.getDimension(com.getkeepsafe.morpheus.R.dimen.bottom_snackbar_elevation)

            val shadowTranslation =
                resources.getDimensionPixelSize(com.getkeepsafe.morpheus.R.dimen.bottom_snackbar_shadow_translation)
            // The outline provider receives the shadow offset in whole pixels, while elevation
            // above uses the unrounded dimension.
            snackbarView.outlineProvider = ElevationOutlineProvider(shadowTranslation)

            return customSnackbar
        }
    }
}
