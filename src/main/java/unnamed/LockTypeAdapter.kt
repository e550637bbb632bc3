package unnamed

class LockTypeAdapter(options: Array<LockType2>, selectedPosition: Int)
    : ListAdapter2<LockType2>(options, selectedPosition) {
    override fun onBindViewHolder(position: Int, holder: ListAdapter2<LockType2>.ViewHolder) {
        val option = getItem(position) as LockType2
        holder.label.text = option.string
        // Check state is set on every bind, so a reused row never keeps an earlier checked state.
        holder.checkButton.isChecked = selectedPosition == position
    }
}
