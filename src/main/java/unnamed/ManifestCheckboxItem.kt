/*
 * Binds a radio button to one manifest entry, showing its label and selected state, and passes the
 * manifest id to a callback on click.
 */
package unnamed

import android.view.View

class ManifestCheckboxItem(
        private val label: String,
        val manifestId: String,
        var selected: Boolean,
        private val listener: (String) -> Unit
) : LayoutItem(R.layout.item_radio_action) {

    override fun bindItem(itemView: View, position: Int) {
        itemView.findCachedRadioButton().run {
            text = label
            isChecked = selected
            setOnClickListener(::onItemClicked)
        }
    }

    private fun onItemClicked(v: View) {
        // Only reports the id; the selected field is left unchanged here.
        listener(manifestId)
    }
}
