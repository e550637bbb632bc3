/*
 * Builds encrypted file streams: a sequential decrypting input, an encrypting output seeded with
 * bytes from a bundled raw resource, and random-access decrypting inputs. Random-access inputs are
 * either opened read-only from a File or wrapped around an existing RandomAccessFile. Each method
 * only constructs a wrapper around the given file and key.
 */
package unnamed

import android.content.res.Resources
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile

class StreamFactory {
    companion object {
        @Throws(IOException::class)
        fun openEncryptedInput(file: File?, key: ByteArray): DecryptingInputStream {
            // A null file makes FileInputStream throw NullPointerException rather than
            // FileNotFoundException.
            return DecryptingInputStream(FileInputStream(file), key, 3705)
        }

        @Throws(FileNotFoundException::class)
        fun openEncryptedOutput(
            file: FileOutputStream,
            key: ByteArray,
            resources: Resources
        ): EncryptingOutputStream {
            // The raw resource stream is opened here and handed straight to the output stream, so
            // callers never hold it.
            val stream = resources.openRawResource(RawResources.encryptionData)
            return EncryptingOutputStream(file, stream, key)
        }

        @Throws(IOException::class)
        fun openRandomAccess(file: File, key: ByteArray): EncryptedFileInputStream {
            // Read mode requires the file to exist, otherwise RandomAccessFile throws
            // FileNotFoundException.
            return EncryptedFileInputStream(RandomAccessFile(file, "r"), key)
        }

        @Throws(IOException::class)
        fun wrapRandomAccess(
            file: RandomAccessFile,
            key: ByteArray
        ): EncryptedFileInputStream {
            return EncryptedFileInputStream(file, key)
        }
    }
}
