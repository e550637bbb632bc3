/*
 * Feeds a single-choice list. getView reuses or inflates a platform single-choice row, wraps it in
 * a ViewHolder and lets the subclass bind it, while setSelection moves the selection index and
 * redraws the rows.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckedTextView
import android.widget.TextView

/**
 * The options of a single-choice dialog list, one row each (the platform's single-choice item);
 * subclasses bind a row's text and check mark.
 */
abstract class ListAdapter<T>(private val options: Array<T>, var currentSelection: Int) : BaseAdapter() {

    /**
     * Null when the index lies outside the options, for example -1 or the array size.
     */
    val selectedItem: T?
        get() = options.getOrNull(currentSelection)

    fun setSelection(position: Int) {
        currentSelection = position
        notifyDataSetChanged()
    }

    abstract fun onBindViewHolder(position: Int, holder: ViewHolder)

    override fun getCount(): Int = options.size

    override fun getItem(position: Int): Any? = options[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_single_choice, parent, false)
        // The cast holds because that platform row is itself a CheckedTextView, so text and check
        // are the same view.
        onBindViewHolder(position, ViewHolder(view as CheckedTextView))
        return view
    }

    inner class ViewHolder(row: CheckedTextView) {
        val text: TextView = row
        val check: CheckedTextView = row
    }
}
