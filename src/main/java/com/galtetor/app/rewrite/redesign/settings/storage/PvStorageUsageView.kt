package com.galtetor.app.rewrite.redesign.settings.storage

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** The storage screen's bar: the app's data, then its cache, against the device's local storage. */
class PvStorageUsageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal) {

    init {
        max = SCALE
    }

    fun setUsage(totalLocalBytes: Long, appDataBytes: Long, cacheBytes: Long) {
        if (totalLocalBytes <= 0L) {
            progress = 0
            secondaryProgress = 0
            return
        }
        progress = (appDataBytes * SCALE / totalLocalBytes).toInt()
        secondaryProgress = ((appDataBytes + cacheBytes) * SCALE / totalLocalBytes).toInt()
    }

    private companion object {
        const val SCALE = 1000
    }
}
