package unnamed

import android.content.Context
import android.view.ViewGroup
import android.widget.PopupWindow
import com.galtetor.app.rewrite.redesign.tooltip.PvTooltipView

/**
 * New-feature tooltips, each known by a key. A tooltip is shown until it is dismissed (and at most
 * once per screen showing); dismissed keys are remembered in preferences. A remote flag
 * "tooltip-<key>" can turn one off.
 */
class TooltipManager(
    private val context: Context,
    private val analytics: AnalyticsDispatcher,
    private val remoteConfig: SwitchboardConfigManager,
) {
    private val preferences = context.sharedPreferences("tooltips")
    private val texts = mapOf(
        "calculator" to R.string.tooltip_calculator,
        "lock_styles" to R.string.tooltip_lock_styles,
        "sharing" to R.string.tooltip_sharing,
        "custom_file_order" to R.string.tooltip_custom_file_order,
    )
    private var popup: PopupWindow? = null
    private var pending: Pair<String, AnchorConfig>? = null

    private fun isDismissed(key: String) = preferences.getBoolean("dismissed-$key", false)

    /** Shows the tooltip for [key] at [anchor] once the anchor view is laid out, unless dismissed. */
    fun scheduleTooltip(key: String, anchor: AnchorConfig) {
        if (isDismissed(key) || !remoteConfig.getBooleanFlag("tooltip-$key", true)) return
        pending = key to anchor
        anchor.viewRef.get()?.post { showTooltipFor(key, anchor.from) }
    }

    /** Shows the scheduled tooltip for [key], if any and not dismissed. */
    fun showTooltipFor(key: String, from: String?) {
        val (pendingKey, anchor) = pending ?: return
        val view = anchor.viewRef.get()
        if (pendingKey != key || isDismissed(key) || view == null || view.windowToken == null) return
        val text = texts[key] ?: return
        val tooltip = PvTooltipView(view.context).apply {
            setText(text)
            this.anchor = anchor.anchor
            setOnClickListener { markDismissed(key, from) }
        }
        popup?.dismiss()
        popup = PopupWindow(tooltip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            isOutsideTouchable = !anchor.isClickable
            showAsDropDown(view, 0, anchor.margin)
        }
        markSeen(key, from)
    }

    fun markSeen(key: String, from: String?) {
        analytics.trackEvent(AnalyticsEvents.newFeatureTooltip, "feature" to key, "from" to from)
    }

    /** Hides the tooltip for [key] and never shows it again. */
    fun markDismissed(key: String, from: String?) {
        if (pending?.first == key) {
            popup?.dismiss()
            popup = null
            pending = null
        }
        if (isDismissed(key)) return
        preferences.edit().putBoolean("dismissed-$key", true).apply()
        analytics.trackEvent(AnalyticsEvents.newFeatureTooltipDismissed, "feature" to key, "from" to from)
    }
}
