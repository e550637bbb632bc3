/*
 * Shows an array of Theme values as colored ThemeView cells and reports taps. onCreateViewHolder
 * wires each cell's click to handleItemClick, which finds the row at tap time and passes its Theme
 * to listener. onBindViewHolder paints each cell from the theme and marks it selected by comparing
 * ids with selectedTheme, which setSelectedTheme replaces before rebinding every row.
 */
package com.galtetor.app.settings.theme

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import unnamed.ArrayRecyclerAdapter
import unnamed.LayoutIds
import unnamed.Theme
import unnamed.ViewIds

class ThemeAdapter constructor(data: Array<Theme>? = null, selectedTheme: Theme? = null)
    : ArrayRecyclerAdapter<Theme, ThemeAdapter.ThemeViewHolder>(data) {

    var listener: OnThemeSelectedListener? = null
    private var selectedTheme: Theme? = selectedTheme

    override fun onBindViewHolder(holder: ThemeViewHolder, position: Int) {
        val theme = getItem(position)
        // mainColor is a color resource id, so it is first resolved to a color value through the
        // cell's context.
        holder.themeView.setColor(ContextCompat.getColor(holder.themeView.context, theme.mainColor))
        // Themes are matched by id, and when selectedTheme is null no cell is selected.
        holder.themeView.isSelected = theme.id == selectedTheme?.id
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeViewHolder {
        val holder = ThemeViewHolder(LayoutInflater
                .from(parent.context)
                .inflate(LayoutIds.itemTheme, parent, false))
        // The listener is set once per holder, and the row is looked up only when tapped, so a
        // recycled holder reports its current item.
        holder.themeView.setOnClickListener { view -> handleItemClick(holder, this, view) }
        return holder
    }

    fun setSelectedTheme(theme: Theme?) {
        selectedTheme = theme
        notifyDataSetChanged()
    }


    interface OnThemeSelectedListener { fun onThemeSelected(theme: Theme) }

    class ThemeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val themeView: ThemeView = itemView.findViewById<View>(ViewIds.themeView) as ThemeView
    }

    companion object {
        private fun handleItemClick(holder: ThemeViewHolder, adapter: ThemeAdapter, view: View) {
            val pos = holder.adapterPosition
            // A holder with no adapter position, such as one whose data change is still waiting
            // for layout, drops the tap.
            if (pos != RecyclerView.NO_POSITION) {
                adapter.listener?.onThemeSelected(adapter.getItem(pos))
            }
        }
    }
}
