/*
 * One factory function per primitive array type, each wrapping the array in a matching iterator
 * class and returning it typed as the kotlin.collections primitive iterator. Callers get typed
 * reads such as nextInt() alongside next().
 */
package unnamed

import kotlin.collections.BooleanIterator
import kotlin.collections.ByteIterator
import kotlin.collections.CharIterator
import kotlin.collections.DoubleIterator
import kotlin.collections.FloatIterator
import kotlin.collections.IntIterator
import kotlin.collections.LongIterator
import kotlin.collections.ShortIterator

/**
 * Each factory only hands the array to its iterator class, which alone decides how elements are
 * read.
 */
fun booleanIterator(array: BooleanArray): BooleanIterator {
    return BooleanArrayIterator(array)
}

fun byteIterator(array: ByteArray): ByteIterator {
    return ByteArrayIterator(array)
}

fun charIterator(array: CharArray): CharIterator {
    return CharArrayIterator(array)
}

fun doubleIterator(array: DoubleArray): DoubleIterator {
    return DoubleArrayIterator(array)
}

fun floatIterator(array: FloatArray): FloatIterator {
    return FloatArrayIterator(array)
}

fun intIterator(array: IntArray): IntIterator {
    return IntArrayIterator(array)
}

fun longIterator(array: LongArray): LongIterator {
    return LongArrayIterator(array)
}

fun shortIterator(array: ShortArray): ShortIterator {
    return ShortArrayIterator(array)
}
