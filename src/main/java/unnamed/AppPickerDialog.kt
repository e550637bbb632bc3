/*
 * Queries the apps matching the launcher intent once, as the dialog is built. Their labels go into
 * a plain list in the same order, so a tapped position maps straight back to its AppInfo3.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatDialog

/** Lists the launchable apps by label; picking one hands it to the listener. */
class AppPickerDialog(context: Context) : AppCompatDialog(context) {
    private val apps = PlayStoreLauncher.queryLaunchableApps(
        context, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
    private var onAppSelected: ((AppInfo3) -> Unit)? = null

    init {
        setContentView(ListView(context).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, apps.map { it.appLabel })
            // A tap before any listener is set is ignored.
            setOnItemClickListener { _, _, position, _ -> onAppSelected?.invoke(apps[position]) }
        })
    }

    fun setOnAppSelectedListener(listener: (AppInfo3) -> Unit) {
        onAppSelected = listener
    }
}
