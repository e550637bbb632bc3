/*
 * Shows cursor rows in a RecyclerView by wrapping a platform CursorAdapter that does the row work.
 * The outer adapter holds the inner one, asks it for inflated rows and for the count, and before
 * each bind moves the shared cursor to the requested position, because the inner bindView reads
 * whichever row the cursor is on. swapCursor hands a new cursor to the inner adapter and redraws
 * every row.
 */
package unnamed

import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter

import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter for the 'events' cursor
 */
class EventCursorAdapter(
    private val context: Context,
    cursor: Cursor
) : RecyclerView.Adapter<EventCursorAdapter.EventViewHolder>() {
    private val cursorAdapter: CursorAdapter =
        EventRowAdapter(cursor, context)

    override fun onBindViewHolder(
        holder: EventViewHolder,
        position: Int
    ) {
        // bindView reads the cursor's current row, so it must be positioned first; skipping this
        // would bind whatever row was last visited.
        cursorAdapter.cursor.moveToPosition(position)

        cursorAdapter.bindView(
            holder.itemView,
            context,
            cursorAdapter.cursor
        )
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): EventViewHolder {
        // newView only inflates the layout and never reads the cursor, so its current row does not
        // matter here.
        val view = cursorAdapter.newView(
            context,
            cursorAdapter.cursor,
            parent
        )
        return EventViewHolder(view)
    }

    override fun getItemCount(): Int = cursorAdapter.count

    fun swapCursor(cursor: Cursor) {
        // changeCursor also closes the previous cursor, so callers must not use the old one
        // afterwards.
        cursorAdapter.changeCursor(cursor)

        // There is no per-row diff, so every row is rebound.
        @Suppress("NotifyDataSetChanged")
        this@EventCursorAdapter.notifyDataSetChanged()
    }

    class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Flags 0 register no content observer, so this adapter never refreshes on its own; new data
     * arrives only through swapCursor.
     */
    class EventRowAdapter(cursor: Cursor, context: Context) :
        CursorAdapter(context, cursor, 0) {

        override fun bindView(
            view: View,
            context: Context,
            cursor: Cursor
        ) {
            getEventTextView(view).run {
                val index = cursor.getColumnIndex("event_name")
                text = cursor.getString(index)
            }

            val index = cursor.getColumnIndex("props")
            val props = cursor.getString(index)
            // Events without properties carry the text "null"
            getPropsTextView(view).run {
                text = if (props != "null") props else ""
            }
        }

        override fun newView(
            context: Context,
            cursor: Cursor,
            parent: ViewGroup
        ): View = LayoutInflater
            .from(context)
            .inflate(
                LayoutIds.eventRow,
                parent,
                false
            )
    }
}
