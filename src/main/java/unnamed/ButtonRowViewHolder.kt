/*
 * Binds a reused album row layout as a fixed invite entry that runs the given listener when
 * tapped.
 */
package unnamed

import android.view.View

class ButtonRowViewHolder(val listener: () -> Unit) : LayoutItem(R.layout.item_album) {

    override fun bindItem(itemView: View, position: Int) {
        itemView.setOnClickListener { listener() }
        itemView.albumTitle.setText(R.string.invite_members)
        itemView.albumStats.text = ""
        itemView.albumThumb.setImageResource(R.drawable.vector_invite_16)
    }
}
