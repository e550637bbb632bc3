/*
 * Makes a ConstraintLayout checkable, so that state_checked selectors in its drawables follow
 * setChecked and toggle.
 */
package com.galtetor.app.rewrite.redesign.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import androidx.constraintlayout.widget.ConstraintLayout

/** Acts like a ConstraintLayout, except it supports the Checked state, and can be checked against a state set. */
class PvCheckableConstraintLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle), Checkable {
    private var checked = false

    override fun isChecked() = checked

    override fun setChecked(checked: Boolean) {
        this.checked = checked
        // This rebuilds the drawable state so that selectors pick up the new value immediately.
        refreshDrawableState()
    }

    override fun toggle() {
        isChecked = !isChecked
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is requested, which leaves room for mergeDrawableStates to append
        // state_checked.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked) {
            View.mergeDrawableStates(drawableState, intArrayOf(android.R.attr.state_checked))
        }
        return drawableState
    }
}
