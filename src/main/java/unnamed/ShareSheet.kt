/*
 * Builds a vertical list of rows, safe send on top and then one row per app in the given order,
 * and shows it scrolled inside the bottom sheet; each row's click calls the matching listener
 * method.
 */
package unnamed

import android.widget.LinearLayout
import android.widget.ScrollView
import com.flipboard.bottomsheet.BottomSheetLayout

/**
 * The rewrite gallery's share sheet: safe send first, then each app that can take the selected
 * files.
 */
object ShareSheet {

    interface Listener {
        fun onShareAppSelected(appInfo: AppInfo)

        fun onSafeSendSelected()
    }

    fun show(apps: List<AppInfo>, sheet: BottomSheetLayout, listener: Listener) {
        val context = sheet.context
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        list.addView(sheetRow(context, context.getString(R.string.safe_send_share_chooser_title)) { listener.onSafeSendSelected() })
        apps.forEach { app ->
            list.addView(sheetRow(context, app.name) { listener.onShareAppSelected(app) }.apply {
                // Compound drawables are drawn at their own bounds, so the icon is sized to 32 dp
                // before it is attached.
                val size = context.dpToPx(32f).toInt()
                app.icon.setBounds(0, 0, size, size)
                setCompoundDrawablesRelative(app.icon, null, null, null)
            })
        }
        sheet.showWithSheetView(ScrollView(context).apply { addView(list) })
    }
}
