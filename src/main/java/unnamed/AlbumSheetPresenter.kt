package unnamed

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.flipboard.bottomsheet.BottomSheetLayout
import com.galtetor.core.rewrite.media.model.MediaFile
import io.reactivex.Single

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
        list.addView(sheetRow(context, context.getString(R.string.create_album)) {
            DialogUtils.buildAndShow(DialogBuilder(context)
                .withTextInput()
                .requireNonEmpty()
                .withPositiveButton(R.string.ok) { name, _, _ -> listener.onCreateAlbumSelected(name.trim()) }
                .withNegativeButton(R.string.cancel)
                .setTitle(R.string.create_album))
        })
        albums.forEach { album ->
            list.addView(sheetRow(context, album.getDisplayLabel(context)) { listener.onAlbumSelected(album) })
        }
        sheet.showWithSheetView(ScrollView(context).apply { addView(list) })
    }
}

/** One tappable text row of the rewrite screens' bottom sheets. */
internal fun sheetRow(context: Context, text: String, onClick: () -> Unit) = TextView(context).apply {
    this.text = text
    gravity = Gravity.CENTER_VERTICAL
    val padding = context.dpToPx(16f).toInt()
    compoundDrawablePadding = padding
    setPadding(padding, padding, padding, padding)
    setOnClickListener { onClick() }
}

/** Whether the current vault has another album called [name], case aside. */
fun AlbumRepository4.hasAlbumNamed(name: String, exceptId: String? = null): Single<Boolean> =
    observeAlbums(vaultType2).firstOrError().map { albums ->
        albums.any { it.id != exceptId && it.name.equals(name, ignoreCase = true) }
    }

/** Photos (stills, live photos, GIFs), videos and documents among [files], for the screens' statistics. */
fun countKinds(files: List<MediaFile>): Triple<Int, Int, Int> = Triple(
    files.count { it.type == MediaType3.PHOTO || it.type == MediaType3.LIVE_PHOTO || it.type == MediaType3.GIF },
    files.count { it.type == MediaType3.VIDEO },
    files.count { it.type.isDocument() })
