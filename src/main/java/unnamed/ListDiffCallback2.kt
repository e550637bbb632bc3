/*
 * Tells RecyclerView's DiffUtil which entries of an old and a new list are the same item, and
 * whether their contents changed.
 */
package unnamed

import androidx.recyclerview.widget.DiffUtil

class ListDiffCallback2(
  private val oldItems: List<Any>,
  private val newItems: List<Any>
) : DiffUtil.Callback() {

  override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
    val oldItem = oldItems[oldItemPosition]
    val newItem = newItems[newItemPosition]
    // Entries of different classes are never treated as matching.
    if (oldItem.javaClass != newItem.javaClass) return false
    if (oldItem is MediaModelImpl && newItem is MediaModelImpl) {
      // A version change on either side counts as a content change.
      if (oldItem.hasVersionChanged() || newItem.hasVersionChanged()) {
        return false
      }
    }
    if (oldItem is DownloadTask && newItem is DownloadTask) {
      // Download tasks count as unchanged when their paused and complete states both match. Other
      // fields are not compared.
      return oldItem.isPaused() == newItem.isPaused() && oldItem.isComplete() == newItem.isComplete()
    }
    return true
  }

  override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
    val oldItem = oldItems[oldItemPosition]
    val newItem = newItems[newItemPosition]
    if (oldItem.javaClass != newItem.javaClass) return false
    if (oldItem is DownloadTask && newItem is DownloadTask) {
      return oldItem.getTag() == newItem.getTag()
    }
    // Any two items of the same class other than DownloadTask count as the same item.
    return true
  }

  override fun getNewListSize() = newItems.size

  override fun getOldListSize() = oldItems.size
}
