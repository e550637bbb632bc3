package unnamed

import android.app.Dialog
import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * The choices of a bottom sheet submenu as a single-choice dialog: each option shows its text and,
 * when it has one, its description; the checked option is preselected. Picking one reports it and
 * closes the dialog.
 */
class SubMenuDialog private constructor(private val dialog: AlertDialog, private val items: List<Item>) {

    data class Item(val id: Int, val text: String, val description: String?)

    class Builder(private val context: Context) {
        private var title: String? = null
        private var items: List<Item> = emptyList()
        private var selectedIndex = -1
        private var onSelected: (Item) -> Unit = {}

        fun title(title: String) = apply { this.title = title }

        fun items(items: List<Item>) = apply { this.items = items }

        fun selectedIndex(index: Int) = apply { selectedIndex = index }

        fun onSelected(block: (Item) -> Unit) = apply { onSelected = block }

        fun build(): SubMenuDialog {
            val labels = items.map { item -> item.description?.let { "${item.text} ($it)" } ?: item.text }
            val dialog = AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(labels.toTypedArray(), selectedIndex) { dialog, which ->
                    onSelected(items[which])
                    dialog.dismiss()
                }
                .create()
            return SubMenuDialog(dialog, items)
        }
    }

    fun getDialog(): Dialog = dialog

    fun show() = dialog.show()

    fun getOption(id: Int): Item? = items.firstOrNull { it.id == id }
}

/** An option of a submenu dialog. */
typealias SubMenuOption = SubMenuDialog.Item
