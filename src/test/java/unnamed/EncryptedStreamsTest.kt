package unnamed

import com.galtetor.core.io.Crypto
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.FileOutputStream

/** A file the app encrypts through StreamFactory, with the key Crypto gives, reads back whole and from an offset. */
@RunWith(RobolectricTestRunner::class)
class EncryptedStreamsTest {

    @Test
    fun encryptedFileReadsBackWholeAndFromAnOffset() {
        val app = RuntimeEnvironment.getApplication()
        Crypto.loadNativeLibraries(app)
        val key = ByteArray(32).also { Crypto.getKey(it) }
        val plain = ByteArray(40000) { (it * 31 + 7).toByte() }
        val file = File(app.filesDir, "encrypted")
        StreamFactory.openEncryptedOutput(FileOutputStream(file), key, app.resources).use { it.write(plain) }

        // Header (3705 bytes), IV (16) and one byte come before the data.
        assertFalse(file.readBytes().copyOfRange(3722, file.length().toInt()).contentEquals(plain))
        assertArrayEquals(plain, StreamFactory.openEncryptedInput(file, key).use { it.readBytes() })
        StreamFactory.openRandomAccess(file, key).use {
            it.seek(20000)
            assertArrayEquals(plain.copyOfRange(20000, plain.size), it.readBytes())
        }
    }
}
