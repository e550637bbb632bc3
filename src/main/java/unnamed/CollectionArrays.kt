/*
 * Copies a collection's elements into an array. The array is sized from size(), but filling is
 * driven by the iterator, so a collection that yields fewer elements gets a trimmed array and one
 * that yields more gets a grown one. toObjectArray always returns an Object array, while
 * toTypedArray reuses the caller's array or matches its type.
 */
package unnamed

import java.util.Arrays

object CollectionArrays {
    private val EMPTY_ARRAY: Array<Any?> = arrayOf()

    @JvmStatic
    fun toObjectArray(collection: Collection<*>): Array<Any?> {
        val size = collection.size
        // Empty input shares one zero-length array instead of allocating a new one.
        if (size == 0) return EMPTY_ARRAY

        val iterator = collection.iterator()
        if (!iterator.hasNext()) return EMPTY_ARRAY

        var result = arrayOfNulls<Any>(size)
        var i = 0
        while (true) {
            result[i++] = iterator.next()
            if (i >= result.size) {
                if (!iterator.hasNext()) return result

                // grow by half again
                var newSize = (i * 3 + 1).ushr(1)
                if (newSize <= i) {
                    if (i >= Int.MAX_VALUE - 2)
                        throw OutOfMemoryError()
                    newSize = Int.MAX_VALUE - 2
                }
                result = Arrays.copyOf(result, newSize)
            } else {
                if (!iterator.hasNext()) {
                    return Arrays.copyOf(result, i)
                }
            }
        }
    }

    @JvmStatic
    fun toTypedArray(collection: Collection<*>, a: Array<Any?>): Array<Any?> {
        val size = collection.size
        if (size == 0) {
            if (a.size > 0)
                a[0] = null
            return a
        }
        val iterator = collection.iterator()
        if (!iterator.hasNext()) {
            if (a.size > 0)
                a[0] = null
            return a
        }

        // A large enough caller array is filled in place; otherwise a new array with the same
        // component type is created by reflection.
        var result = if (size <= a.size) a else (java.lang.reflect.Array.newInstance(a.javaClass.componentType, size) as Array<Any?>)
        var i = 0
        while (true) {
            result[i++] = iterator.next()
            if (i >= result.size) {
                if (!iterator.hasNext()) return result

                var newSize = (i * 3 + 1).ushr(1)
                if (newSize <= i) {
                    if (i >= Int.MAX_VALUE - 2)
                        throw OutOfMemoryError()
                    newSize = Int.MAX_VALUE - 2
                }
                result = Arrays.copyOf(result, newSize)
            } else {
                if (!iterator.hasNext()) {
                    // Once the result has grown past the caller's array, it is trimmed to the i
                    // elements read.
                    if (result !== a) {
                        return Arrays.copyOf(result, i)
                    }
                    // mark the end of the elements in the caller's array
                    result[i] = null
                    return result
                }
            }
        }
    }
}
