package unnamed

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The back or forward history of the visible tab, each entry with its favicon; picking one
 * closes the dialog and moves that many steps.
 */
class BrowserHistoryDialog(
    context: Context,
    items: List<NavStackItem>,
    browserImageRepository: BrowserImageCache,
    onNavigate: (Int) -> Unit
) {
    private lateinit var dialog: AlertDialog

    init {
        val list = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ItemListAdapter(items.map { it.copy(faviconFile = browserImageRepository.getFavicon(it.url)) },
                object : ProgressStepper {
                    override fun advance(steps: Int) {
                        dialog.dismiss()
                        onNavigate(steps)
                    }
                })
        }
        dialog = AlertDialog.Builder(context).setView(list).create()
    }

    fun show() = dialog.show()
}
