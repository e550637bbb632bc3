/*
 * Pairs a string id with an input stream; equality, hashing and text form all delegate to an
 * EssentialData built from the instance.
 */
package unnamed

import java.io.InputStream

/**
 * A identifiable InputStream.
 */
internal class IdStream(
        val id: String,
        val stream: InputStream) {

    override fun equals(other: Any?): Boolean {
        // The type check must come first, because EssentialData is built from an IdStream.
        return other is IdStream && EssentialData(this) == EssentialData(other)
    }

    override fun hashCode(): Int {
        return EssentialData(this).hashCode()
    }

    override fun toString(): String {
        // Reuses EssentialData's text and renames every occurrence of its simple class name to
        // IdStream.
        return EssentialData(this).toString()
                .replace(EssentialData::class.java.simpleName, IdStream::class.java.simpleName)
    }

}
