/*
 * Supplies defaults for a recycler item that takes exactly one row with no header or footer rows,
 * with its id taken from its class's hash code.
 */
package unnamed

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerItem<VH> : RecyclerItem<VH> where VH : RecyclerView.ViewHolder {
    override val itemCount: Int
        get() = 1

    override val headerCount: Int
        get() = 0

    override val footerCount: Int
        get() = 0

    open val itemId: Int
        get() = this.javaClass.hashCode()

    abstract val viewHolderFactory: (ViewGroup) -> VH
}
