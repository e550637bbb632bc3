package unnamed

import android.view.View

/**
 * The shared albums tip in the legacy album list: a card spanning the row. Its button hands the
 * card to [listener].onItemRemoved (which then points at the add button), its dismissal to
 * onItemAdded; both drop the tip.
 */
class UploadItem(columnCount: Int, private val listener: ItemListener) :
    LayoutItem(LayoutIds.albumHintCard, span = columnCount) {

    override fun bindItem(itemView: View, position: Int) {
        ViewHolderBinder.titleView(itemView).setText(R.string.sharing_invited_tip_title)
        ViewHolderBinder.descriptionView(itemView).setText(R.string.sharing_invited_tip_description)
        ViewHolderBinder.primaryButton(itemView).apply {
            setText(R.string.ok)
            setOnClickListener { listener.onItemRemoved(this@UploadItem) }
        }
        ViewHolderBinder.secondaryButton(itemView).apply {
            setText(R.string.dismiss)
            setOnClickListener { listener.onItemAdded(this@UploadItem) }
        }
    }
}
