/*
 * A ViewPager adapter over media groups, where each list of DownloadTask items is one page.
 * Subclasses build pages in createPageView, bind the current page in bindPage, and map a view back
 * to its index in findPosition. instantiateItem caches each created view by position in
 * activeViews and destroyItem removes it, so getViewAt finds only pages that are still alive.
 * setGroups and removeGroup call notifyDataSetChanged so the pager re-reads positions.
 */
package unnamed

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

abstract class MediaPagerAdapter(val context: Context) : PagerAdapter() {

    val mediaGroups = ArrayList<List<DownloadTask>>()
    private val activeViews = SparseArray<View>()
    private var listener: Listener? = null

    fun setGroups(groups: List<List<DownloadTask>>) {
        mediaGroups.clear()
        mediaGroups.addAll(groups)
        notifyDataSetChanged()
    }

    fun getGroup(position: Int): List<DownloadTask>? {
        // Any out-of-range position, including every position when the adapter is empty, returns
        // null instead of throwing.
        return if (position in 0..(count - 1)) mediaGroups[position] else null
    }

    fun removeGroup(position: Int): List<DownloadTask>? {
        return if (position in 0..(mediaGroups.size - 1)) {
            val removed = mediaGroups.removeAt(position)
            notifyDataSetChanged()
            removed
        } else {
            null
        }
    }

    override fun getCount(): Int = mediaGroups.size

    override fun getItemPosition(`object`: Any): Int =
            findPosition(`object` as View)

    override fun isViewFromObject(view: View, o: Any): Boolean = view === o

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view =
                createPageView(container, mediaGroups[position])
        cacheView(view, position)
        return view
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        bindPage(position, obj)
    }

    override fun destroyItem(container: ViewGroup, position: Int, o: Any) {
        // The identity check keeps a newer view cached at the same position from being removed
        // when an older page is destroyed.
        if (activeViews[position] === o) activeViews.remove(position)
        container.removeView(o as View)
    }

    abstract fun findPosition(view: View): Int

    abstract fun createPageView(container: ViewGroup, mediaList: List<DownloadTask>?): View

    abstract fun bindPage(position: Int, obj: Any?)

    fun getListener(): Listener? = listener

    /** The listener under the name the pages read it by. */
    val callback: Listener? get() = listener

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun cacheView(view: View, position: Int) {
        // If an entry already exists at this position, it is replaced.
        activeViews.append(position, view)
    }

    fun getViewAt(position: Int): View? = activeViews[position]

    fun findGroupPosition(id: String): Int {
        var index = 0
        for (group in mediaGroups) {
            // Only the first task's tag identifies a group. The method returns the first matching
            // index, or -1 if no group matches.
            if (group[0].tag == id) {
                return index
            }

            index++
        }

        return -1
    }

    interface Listener {
        fun onSpeedChanged(currentSpeedFactor: Float, status: Boolean)

        fun onMediaClicked(media: DownloadTask)

        fun onMediaLongPressed(media: DownloadTask)

        fun onMediaRemoved(media: DownloadTask)

        fun onMediaScaled(media: DownloadTask, scale: Float)
    }
}
