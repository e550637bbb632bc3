package unnamed

import com.galtetor.app.App
import java.io.File
import okio.HashingSink
import okio.blackholeSink
import okio.buffer
import okio.source

/** An encrypted original's plain content as the server checks it: its SHA-1 hex and its size. */
class MediaSpec(private val hash: String, private val size: Long) {
    fun hash() = hash

    fun size() = size

    companion object {
        fun fromFile(file: File): MediaSpec = StreamFactory.openEncryptedInput(file, App.key).use { input ->
            val sink = HashingSink.sha1(blackholeSink())
            val size = input.source().buffer().readAll(sink)
            MediaSpec(sink.hash.hex(), size)
        }
    }
}
