/*
 * Pager adapter that builds each tab's fragment lazily from a title and factory pair and tracks
 * the live fragment instances by position. The pager calls instantiateItem and destroyItem, which
 * add and remove entries in fragmentsByPosition, so getFragment returns null for pages not
 * currently instantiated. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the current page is
 * resumed.
 */
package unnamed

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import java.util.TreeMap

class TabPagerAdapter<T : Fragment>(fm: FragmentManager, private val listener: PageSelectedListener?) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    interface PageSelectedListener {
        fun onPageSelected(index: Int)
    }
    private val mutableTitles = ArrayList<String>()
    private val fragmentFactories = ArrayList<() -> T>()
    private val fragmentsByPosition = TreeMap<Int, T>()

    /**
     * Calls the factory each time, so every call produces a new fragment.
     */
    override fun getItem(position: Int): T = fragmentFactories[position]()

    fun addFragments(vararg fragments: Pair<String, () -> T>) {
        // Titles and factories are appended in step, so the same index refers to one tab in both
        // lists.
        fragments.forEach { (title, factory) ->
            mutableTitles += title
            fragmentFactories += factory
        }
        notifyDataSetChanged()
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        fragmentsByPosition.remove(position)
        super.destroyItem(container, position, obj)
    }

    fun getFragment(index: Int) = fragmentsByPosition[index]

    override fun getPageTitle(position: Int): String = mutableTitles[position]

    override fun getCount() = fragmentFactories.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The result may be a fragment the FragmentManager reattached rather than a new one from
        // getItem; either way it is recorded here.
        return super.instantiateItem(container, position).also {
            @Suppress("unchecked_cast")
            fragmentsByPosition[position] = it as T
            // Fires whenever an instantiation leaves exactly one tracked fragment.
            if (fragmentsByPosition.size == 1) {
                listener?.onPageSelected(position)
            }
        }
    }

    /**
     * The same list object as mutableTitles, so titles added later show up here.
     */
    val titles: List<String> = mutableTitles
}
