package unnamed

import android.view.View

/**
 * A record type filter of the debug manifest screen; typeId null stands for all types. A click
 * reports typeId only, like ManifestCheckboxItem.
 */
class RecordTypeItem(
        private val label: String,
        val typeId: Int?,
        var selected: Boolean,
        private val listener: (Int?) -> Unit
) : LayoutItem(R.layout.item_radio_action) {

    override fun bindItem(itemView: View, position: Int) {
        itemView.findCachedRadioButton().run {
            text = label
            isChecked = selected
            setOnClickListener { listener(typeId) }
        }
    }
}
