package unnamed

import android.view.ViewGroup
import com.galtetor.app.base.view.PrivateActivity

/**
 * A row of the album grid that shows an album hint: the view the hint builds, spanning
 * [columnCount] columns. Its listener is told when the hint is dismissed.
 */
open class HintItem(
    val activity: PrivateActivity,
    val albumHint: AlbumHint,
    private val listener: AlbumHint.Listener?,
    private val columnCount: Int
) : BaseRecyclerItem<LayoutItem.ItemViewHolder>() {

    override val itemCount: Int
        get() = columnCount

    /** Each hint builds its own view, so rows of different hints don't share a view type. */
    override val itemId: Int
        get() = albumHint.javaClass.hashCode()

    override val viewHolderFactory: (ViewGroup) -> LayoutItem.ItemViewHolder = { parent ->
        LayoutItem.ItemViewHolder(albumHint.createView(activity, parent, listener))
    }

    override fun bindViewHolder(holder: LayoutItem.ItemViewHolder, position: Int) = onBindViewHolder(holder, position)

    /** The hint's view is complete when built; subclasses fill in what changes. */
    open fun onBindViewHolder(holder: LayoutItem.ItemViewHolder, position: Int) {}

    /** Reported when the row is long-pressed. */
    fun trackingEvent(): AnalyticsEvent = AnalyticsEvents.hintAlbumPrimaryAction
}
