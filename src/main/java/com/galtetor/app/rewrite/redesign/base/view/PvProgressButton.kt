package com.galtetor.app.rewrite.redesign.base.view

import android.content.Context
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton

/**
 * A button that shows when its action is busy: in progress it shows a spinning indicator beside
 * its text and takes no clicks.
 */
class PvProgressButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatButton(context, attrs) {

    private val spinner = ProgressBar(context).indeterminateDrawable.mutate().apply {
        val size = (textSize * 1.2f).toInt()
        setBounds(0, 0, size, size)
    }

    var isInProgress = false
        private set

    fun setInProgress(inProgress: Boolean) {
        if (inProgress == isInProgress) return
        isInProgress = inProgress
        isClickable = !inProgress
        setCompoundDrawablesRelative(if (inProgress) spinner else null, null, null, null)
        (spinner as? Animatable)?.let { if (inProgress) it.start() else it.stop() }
    }
}
