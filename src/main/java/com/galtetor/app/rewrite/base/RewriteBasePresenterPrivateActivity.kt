/*
 * Gives screens that extend it a status bar colored from ColorRes2.statusBar with dark,
 * light-status-bar icons, applied right after the base onCreate finishes.
 */
package com.galtetor.app.rewrite.base

import android.os.Bundle
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.galtetor.app.base.mvp.BasePresenterPrivateActivity
import unnamed.ColorRes2
import unnamed.Presenter

abstract class RewriteBasePresenterPrivateActivity<V: Any, P: Presenter<V>>: BasePresenterPrivateActivity<V, P>() {

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        window.statusBarColor = ResourcesCompat.getColor(resources, ColorRes2.statusBar, null)
        // Assigning this single flag replaces any system UI visibility flags that were set on the
        // decor view before.
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}
