/*
 * Reader helpers: a buffered copy loop underlies readText, while readLines and forEachLine stream
 * lines through a buffered reader that is closed afterwards.
 */
package unnamed

import java.io.BufferedReader
import java.io.Reader
import java.io.StringWriter
import java.io.Writer

fun Reader.copyTo(out: Writer, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
    var charsCopied: Long = 0
    val buffer = CharArray(bufferSize)
    // read returns -1 at end of stream, which ends the loop; each chunk's length is added to a
    // Long total.
    var chars = read(buffer)
    while (chars >= 0) {
        out.write(buffer, 0, chars)
        charsCopied += chars
        chars = read(buffer)
    }
    return charsCopied
}

fun Reader.forEachLine(action: (String) -> Unit): Unit =
        this.buffered().use { it.lineSequence().forEach(action) }

/**
 * constrainOnce makes a second iteration throw, because the reader's lines can be consumed only
 * once.
 */
fun BufferedReader.lineSequence(): Sequence<String> = LinesSequence(this).constrainOnce()

fun Reader.readLines(): List<String> {
    val result = arrayListOf<String>()
    forEachLine { result.add(it) }
    return result
}

fun Reader.readText(): String {
    val sb = StringWriter()
    copyTo(sb)
    return sb.toString()
}
