package unnamed

import android.content.Context
import android.graphics.drawable.Animatable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.galtetor.core.rewrite.media.model.MediaFile

/**
 * The rewrite viewer's pager (rewrite.media.MediaViewerActivity, a ViewPager2): one full-screen
 * page per file, its preview fitted to the screen; a video page opens the player, a GIF page
 * plays at the speed the viewer sets. A tap on a page goes to [listener].
 */
class MediaViewerPagerAdapter(
    private val context: Context,
    private val listener: Listener,
    private val analytics: AnalyticsDispatcher
) : RecyclerView.Adapter<MediaViewerPagerAdapter.PageHolder>() {

    interface Listener {
        fun onPageClicked(item: ViewerItem)

        fun onPlayVideoClicked(mediaFile: MediaFile)
    }

    class PageHolder(val page: ViewerPage) : RecyclerView.ViewHolder(page.view)

    private var items: List<ViewerItem> = emptyList()
    private val boundPages = HashMap<Int, ViewerPage>()

    fun setItems(items: List<ViewerItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun getViewerItem(position: Int): ViewerItem? = items.getOrNull(position)

    fun isVideo(position: Int): Boolean =
        (items.getOrNull(position) as? FileViewerItem)?.item?.mediaFile?.type == MediaType3.VIDEO

    /** The page bound at [position], if it is on screen or next to it. */
    fun getPage(position: Int): ViewerPage? = boundPages[position]

    /** Binds every page again, loading its image anew. */
    fun reloadPages() = notifyDataSetChanged()

    /** Updates the pages in place, e.g. after a rotation. */
    fun refreshPages() = notifyItemRangeChanged(0, items.size)

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        val type = (items[position] as? FileViewerItem)?.item?.mediaFile?.type
        return when (type) {
            MediaType3.GIF -> TYPE_GIF
            MediaType3.VIDEO -> TYPE_VIDEO
            null -> TYPE_OTHER
            else -> TYPE_IMAGE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder {
        val page = if (viewType == TYPE_GIF) GifPage(context) else ViewerPage(context, viewType == TYPE_VIDEO)
        page.view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return PageHolder(page)
    }

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        val item = items[position]
        boundPages[position] = holder.page
        holder.page.view.setOnClickListener { listener.onPageClicked(item) }
        val mediaFile = (item as? FileViewerItem)?.item?.mediaFile
        if (mediaFile == null) {
            // Not a file: an ad page, shown empty here.
            holder.page.image.setImageDrawable(null)
            analytics.track(AnalyticsEvents.adsMediaviewerView)
            return
        }
        holder.page.play?.setOnClickListener { listener.onPlayVideoClicked(mediaFile) }
        holder.page.image.rotation = mediaFile.rotation.toFloat()
        MediaImageLoader.loadPreview(context, mediaFile, holder.page.image)
    }

    override fun onViewRecycled(holder: PageHolder) {
        boundPages.entries.removeAll { it.value === holder.page }
        holder.page.image.setImageDrawable(null)
    }

    /** One page: the file's image, with a play button over a video. */
    open class ViewerPage(context: Context, isVideo: Boolean) {
        val view = FrameLayout(context)
        val image = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
        val play: ImageView? = if (isVideo) ImageView(context).apply { setImageResource(android.R.drawable.ic_media_play) } else null

        init {
            view.addView(image, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            play?.let { view.addView(it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER)) }
        }
    }

    companion object {
        private const val TYPE_IMAGE = 0
        private const val TYPE_VIDEO = 1
        private const val TYPE_GIF = 2
        private const val TYPE_OTHER = 3
    }
}

/** A GIF page of the rewrite viewer; [setOffset] sets its playback speed (1 is normal). */
class GifPage(context: Context) : MediaViewerPagerAdapter.ViewerPage(context, false) {
    fun setOffset(offset: Float) {
        when (val drawable = image.drawable) {
            is pl.droidsonroids.gif.GifDrawable -> drawable.setSpeed(offset)
            is Animatable -> if (offset > 0f) drawable.start() else drawable.stop()
        }
    }
}
