/*
 * Lays out children like a LinearLayout but draws them in reverse index order, so the first child
 * is drawn last, on top.
 */
package com.galtetor.app.base.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class InverseZLinearLayout(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    init {
        isChildrenDrawingOrderEnabled = true
    }

    override fun getChildDrawingOrder(childCount: Int, index: Int) = childCount - index - 1
}
