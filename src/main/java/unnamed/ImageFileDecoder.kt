/*
 * Glide decoder that turns an existing file into a TransformedGifDrawable wrapped as a resource.
 */
package unnamed

import java.io.File
import java.io.IOException
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource

class ImageFileDecoder : ResourceDecoder<File, TransformedGifDrawable> {
    @Throws(IOException::class)
    override fun decode(file: File, width: Int, height: Int, options: Options): Resource<TransformedGifDrawable>? {
        val gif = TransformedGifDrawable(file)
        return DrawableResource(gif)
    }

    /**
     * Glide offers a file to this decoder only when this returns true, so missing files are left
     * to other decoders.
     */
    override fun handles(file: File, options: Options): Boolean {
        return file.exists()
    }
}
