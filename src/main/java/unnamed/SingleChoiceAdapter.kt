/*
 * Binds each string option to a row. The label comes from FaceDownLockDetector.getActionLabel, and
 * the check mark is set only on the row matching currentSelection.
 */
package unnamed

internal class SingleChoiceAdapter(options: Array<String>, currentSelection: Int) : ListAdapter<String>(options, currentSelection) {
    override fun onBindViewHolder(position: Int, holder: ListAdapter<String>.ViewHolder) {
        val option = getItem(position) as String
        holder.text.text = FaceDownLockDetector.getActionLabel(holder.text.context, option)
        holder.check.isChecked = position == currentSelection
    }
}
