package com.galtetor.app.rewrite.redesign.onboarding.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

/**
 * Hands every touch on to its proxy view once one is set, so the lock screen preview laid over
 * the custom image lets the image below be panned and zoomed.
 */
class PvProxyFrameLayout @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

    private var proxyView: View? = null

    fun setProxyView(view: View?) {
        proxyView = view
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = proxyView != null

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val proxy = proxyView ?: return super.onTouchEvent(event)
        return event != null && proxy.dispatchTouchEvent(event)
    }
}
