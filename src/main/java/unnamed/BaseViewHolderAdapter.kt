/*
 * Routes BaseRecyclerItem's bindViewHolder, which subclasses cannot override, to their abstract
 * bind.
 */
package unnamed

import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolderAdapter<VH : RecyclerView.ViewHolder> : BaseRecyclerItem<VH>() {
  abstract fun bind(holder: VH, position: Int)

  final override fun bindViewHolder(holder: VH, position: Int) {
    bind(holder, position)
  }
}
