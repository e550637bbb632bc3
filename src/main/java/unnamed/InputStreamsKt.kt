package unnamed

import com.google.common.io.ByteStreams
import java.io.InputStream

/** Skips exactly [n] bytes, or throws EOFException. */
fun InputStream.skipFully(n: Long) = ByteStreams.skipFully(this, n)

/** Reads exactly [len] bytes into [b] at [off], or throws EOFException. */
fun InputStream.readFully(b: ByteArray, off: Int, len: Int) = ByteStreams.readFully(this, b, off, len)
