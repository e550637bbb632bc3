/*
 * Feeds a RecyclerView grid in which an optional hint card sits at position 0 and the albums
 * follow it. Every row is an empty FrameLayout that onBindViewHolder fills again each time, so one
 * holder can show the hint at one moment and an album at the next. hintCount shifts album
 * positions by one while a hint is shown, and the span lookup widens only that first row. Album
 * taps go to Listener. The overflow menu exists only when the context implements
 * AlbumMenuListener, and hint dismissal is reported to hintListener after the adapter drops the
 * hint.
 */
package com.galtetor.app.rewrite.main

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galtetor.app.base.view.PrivateActivity
import com.getkeepsafe.morpheus.R
import unnamed.Album2
import unnamed.AlbumCoverLoader
import unnamed.AlbumHint
import unnamed.AlbumMenuListener
import unnamed.dpToPx
import unnamed.getDisplayLabel

/**
 * The rewrite main screen's album grid: each album's cover and name with its overflow menu (built
 * and handled by the screen, an AlbumMenuListener), and a hint card above the albums when one is
 * shown, spanning the whole row.
 */
class AlbumsAdapter(
    private val context: Context,
    private val listener: Listener,
    private val hintListener: AlbumHint.Listener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Receives taps on an album's whole cell; taps on the overflow button go to the menu instead.
     */
    interface Listener {
        fun onAlbumClicked(album: Album2)
    }

    /**
     * Holds a private copy made by setAlbums, so later changes to the caller's list show only
     * after another setAlbums call.
     */
    private var albums: List<Album2> = emptyList()
    /**
     * There is at most one hint, and while it is set it always takes position 0.
     */
    private var hint: AlbumHint? = null
    /**
     * Used only to scroll to a new hint; it stays null until attachToRecyclerView is called, and
     * until then showHint does not scroll.
     */
    private var recyclerView: RecyclerView? = null

    fun setAlbums(albums: List<Album2>) {
        this.albums = albums.toList()
        // Rebinds every row, because albums are looked up by position minus hintCount.
        notifyDataSetChanged()
    }

    fun clear() = setAlbums(emptyList())

    /** Shows [hint] above the albums and scrolls up to it. */
    fun showHint(hint: AlbumHint) {
        this.hint = hint
        notifyDataSetChanged()
        // Scrolls to position 0, where the hint now sits.
        recyclerView?.scrollToPosition(0)
    }

    /** The hint takes all [columns]; an album takes one. */
    fun getSpanSizeLookup(columns: Int) = object : GridLayoutManager.SpanSizeLookup() {
        // With columns = 2, the hint at position 0 spans 2 and each album spans 1, so albums fill
        // two per row below the hint.
        override fun getSpanSize(position: Int) = if (getItemViewType(position) == TYPE_HINT) columns else 1
    }

    fun attachToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    /**
     * Is 0 or 1; it is the offset between an adapter position and an index into albums.
     */
    private val hintCount get() = if (hint != null) 1 else 0

    /**
     * For example, 5 albums with a hint give 6 rows, and without one they give 5.
     */
    override fun getItemCount() = albums.size + hintCount

    /**
     * Only position 0 can be the hint, and only while one is set.
     */
    override fun getItemViewType(position: Int) = if (position < hintCount) TYPE_HINT else TYPE_ALBUM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Creates the same bare container for both view types; binding decides what goes inside.
        val view = FrameLayout(context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val frame = holder.itemView as FrameLayout
        // A recycled holder may still hold the hint or another album's views, so it is emptied
        // before each bind.
        frame.removeAllViews()
        // Copies the property to a local so the null check holds for the rest of the method.
        val hint = hint
        if (hint != null && position == 0) {
            // The context must be a PrivateActivity, or this cast throws once a hint is bound.
            frame.addView(hint.createView(context as PrivateActivity, frame, object : AlbumHint.Listener {
                override fun onHintDismissed(hint: AlbumHint) {
                    // Drops the hint before it tells hintListener, so the albums move up one
                    // position at the next layout.
                    this@AlbumsAdapter.hint = null
                    notifyDataSetChanged()
                    hintListener.onHintDismissed(hint)
                }
            }))
            return
        }
        // With a hint shown, position 3 reads albums[2]; without a hint it reads albums[3].
        val album = albums[position - hintCount]
        // Makes the cover full width and 160dp tall, and places the label 8dp in from the
        // bottom-start corner.
        val size = context.dpToPx(160f).toInt()
        val margin = context.dpToPx(8f).toInt()
        frame.addView(ImageView(context).apply { AlbumCoverLoader.load(context, album, this) },
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size))
        frame.addView(TextView(context).apply {
            text = album.getDisplayLabel(context)
            setTextColor(Color.WHITE)
            setShadowLayer(4f, 0f, 0f, Color.BLACK)
        }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.START).apply { setMargins(margin, margin, margin, margin) })
        // The overflow button is added only when the context implements AlbumMenuListener;
        // otherwise the cell has no menu.
        val menuListener = context as? AlbumMenuListener
        if (menuListener != null) {
            frame.addView(ImageButton(context).apply {
                setImageResource(R.drawable.ic_more_vert_white_24dp)
                setBackgroundColor(Color.TRANSPARENT)
                setOnClickListener { showMenu(it, album, menuListener) }
            }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
        }
        // Sets the click on the frame, so a tap anywhere on the cell except the overflow button
        // opens the album.
        frame.setOnClickListener { listener.onAlbumClicked(album) }
    }

    private fun showMenu(anchor: View, album: Album2, menuListener: AlbumMenuListener) {
        // Builds a new popup on every tap, with the listener filling the menu for this album and
        // handling the chosen item.
        val popup = PopupMenu(context, anchor)
        menuListener.onCreateAlbumMenu(album, popup.menuInflater, popup.menu)
        popup.setOnMenuItemClickListener { menuListener.onAlbumMenuItemSelected(album, it) }
        popup.show()
    }

    private companion object {
        /**
         * These are the values getItemViewType returns; onCreateViewHolder builds the same view
         * for both.
         */
        const val TYPE_HINT = 0
        const val TYPE_ALBUM = 1
    }
}
