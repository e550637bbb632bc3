package unnamed

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.flipboard.bottomsheet.BottomSheetLayout

/**
 * Lists the vault's albums in a bottom sheet to move files into. The first row asks for the name
 * of a new album instead.
 */
object AlbumSheetPresenter {

    interface Listener {
        fun onAlbumSelected(album: Album2)

        fun onCreateAlbumSelected(name: String)
    }

    fun show(sheet: BottomSheetLayout, albums: List<Album2>, listener: Listener) {
        val context = sheet.context
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        list.addView(row(context, context.getString(R.string.create_album)) {
            DialogUtils.buildAndShow(DialogBuilder(context)
                .withTextInput()
                .requireNonEmpty()
                .withPositiveButton(R.string.ok) { name, _, _ -> listener.onCreateAlbumSelected(name.trim()) }
                .withNegativeButton(R.string.cancel)
                .setTitle(R.string.create_album))
        })
        albums.forEach { album ->
            list.addView(row(context, album.getDisplayLabel(context)) { listener.onAlbumSelected(album) })
        }
        sheet.showWithSheetView(ScrollView(context).apply { addView(list) })
    }

    private fun row(context: Context, text: String, onClick: () -> Unit) = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER_VERTICAL
        val padding = context.dpToPx(16f).toInt()
        setPadding(padding, padding, padding, padding)
        setOnClickListener { onClick() }
    }
}
