package unnamed

import android.widget.ImageView
import java.io.File

/**
 * A source of image data that can be loaded into an [ImageView].
 */
interface ImageSource : Switchable {
    val file: File
    val url: String
    val id: String
    val mimeType: String

    fun loadInto(view: ImageView)
}
