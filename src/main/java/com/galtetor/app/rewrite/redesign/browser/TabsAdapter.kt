/*
 * A RecyclerView ListAdapter for the tab switcher. Rows are diffed by browserTab id for identity
 * and by Tab equality for content. Each row shows a title, an icon and a preview image. Taps are
 * forwarded to the TabSelectionListener given in the constructor. The adapter also serves
 * TabIndexer lookups from currentList. Image loads are cleared whenever a row falls back to a
 * local drawable, and again when it is recycled, so a late load cannot land on a reused view.
 */
package com.galtetor.app.rewrite.redesign.browser

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.signature.ObjectKey
import unnamed.ColorRes2
import unnamed.DrawableIds
import unnamed.ImageLoader
import unnamed.ItemTabBinding
import unnamed.Tab
import unnamed.TabIndexer
import unnamed.TabSelectionListener
import unnamed.ViewUtils
import unnamed.isNewTabOrEmpty

class TabsAdapter(private val tabsListener: TabSelectionListener) : ListAdapter<Tab, TabsAdapter.TabViewHolder>(TabDiffCallback()), TabIndexer {

    /**
     * This is a linear scan of the last submitted list. It returns -1 when no tab has the id, so
     * callers must check for that before using the index.
     */
    override fun indexOfTab(tabId: String): Int {
        for (i in 0 until currentList.size) {
            if (currentList[i].browserTab.id == tabId) return i
        }
        return -1
    }

    class TabDiffCallback : DiffUtil.ItemCallback<Tab>() {

        /**
         * Any difference that Tab's equals detects causes the row to be rebound.
         */
        override fun areContentsTheSame(oldItem: Tab, newItem: Tab) = oldItem == newItem

        override fun areItemsTheSame(oldItem: Tab, newItem: Tab) = oldItem.browserTab.id == newItem.browserTab.id
    }

    override fun onBindViewHolder(holder: TabViewHolder, position: Int) = holder.bind(getItem(position))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
        val binding = ItemTabBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TabViewHolder(binding, tabsListener)
    }

    class TabViewHolder(private val binding: ItemTabBinding, private val tabsListener: TabSelectionListener) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: Tab) {
            val tab = item.browserTab
            binding.title.text = tab.title

            val isNewTabOrEmpty = isNewTabOrEmpty(tab.url)
            val newTabColor = ContextCompat.getColorStateList(binding.root.context, ColorRes2.tabIconTint)
            val faviconUrl = item.faviconUrl

            // The icon follows a priority order: the new-tab icon for new or empty urls, then the
            // loaded favicon, then a generic web-page icon.
            if (isNewTabOrEmpty) {
                // The pending load is cleared before setting a local resource, so an earlier
                // favicon request cannot overwrite it.
                ImageLoader.with(binding.icon).clear(binding.icon)
                binding.icon.imageTintList = newTabColor
                binding.icon.setImageResource(DrawableIds.icNewTab)
            } else if (faviconUrl != null) {
                // The tint is removed so the favicon keeps its own colours.
                binding.icon.imageTintList = null
                ImageLoader.with(binding.icon).load(faviconUrl).placeholder(DrawableIds.icWebPage).into(binding.icon)
            } else {
                ImageLoader.with(binding.icon).clear(binding.icon)
                binding.icon.imageTintList = newTabColor
                binding.icon.setImageResource(DrawableIds.icWebPage)
            }

            val screenshot = item.screenshot
            val previewUrl = item.previewUrl

            // The preview follows a priority order: an in-memory screenshot, then an image loaded
            // from previewUrl, then a placeholder icon.
            if (screenshot != null) {
                ViewUtils.hide(binding.tabPreviewIcon)
                ImageLoader.with(binding.tabPreview).clear(binding.tabPreview)
                binding.tabPreview.setImageBitmap(screenshot)
                ViewUtils.show(binding.tabPreview)
            } else {
                if (previewUrl != null) {
                    ViewUtils.hide(binding.tabPreviewIcon)
                    ImageLoader.with(binding.tabPreview)
                            .load(previewUrl)
                            .signature(ObjectKey(item.previewKey))
                            .into(binding.tabPreview)
                    ViewUtils.show(binding.tabPreview)
                } else {
                    ImageLoader.with(binding.tabPreview).clear(binding.tabPreview)
                    ViewUtils.hide(binding.tabPreview)
                    binding.tabPreviewIcon.setImageResource(if (isNewTabOrEmpty) DrawableIds.icNewTab else DrawableIds.icWebPage)
                    ViewUtils.show(binding.tabPreviewIcon)
                }
            }

            // A tap on the root calls onTabUnselected, while a tap on tabArea selects the tab.
            binding.root.setOnClickListener { onCloseClick(item) }
            binding.tabArea.setOnClickListener { onSelectClick(item) }
        }

        fun getTabPreviewView(): View = binding.tabPreview

        private fun onCloseClick(item: Tab) = tabsListener.onTabUnselected(item)

        private fun onSelectClick(item: Tab) = tabsListener.onTabSelected(item)

        fun clearImages() {
            ImageLoader.with(binding.icon).clear(binding.icon)
            ImageLoader.with(binding.tabPreview).clear(binding.tabPreview)
        }
    }

    override fun onViewRecycled(holder: TabViewHolder) {
        super.onViewRecycled(holder)
        // The holder's images are cleared after the base recycling step.
        holder.clearImages()
    }
}
