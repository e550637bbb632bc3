/*
 * Shows each lock type option's text in a row, and checks only the row whose position equals the
 * current selection.
 */
package unnamed

class LockTypeAdapter(options: Array<LockType2>, selectedPosition: Int)
    : ListAdapter<LockType2>(options, selectedPosition) {
    override fun onBindViewHolder(position: Int, holder: ListAdapter<LockType2>.ViewHolder) {
        val option = getItem(position) as LockType2
        holder.text.setText(option.string)
        holder.check.isChecked = currentSelection == position
    }
}
