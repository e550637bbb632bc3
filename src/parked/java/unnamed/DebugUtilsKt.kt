package unnamed

/**
 * Returns the hex form of the object's identity hash code.
 */
public fun Any.hexAddress(): String = Integer.toHexString(System.identityHashCode(this))

/**
 * Returns the simple name of the object's class.
 */
public fun Any.classSimpleName(): String = javaClass.simpleName

/**
 * Returns "toString()@hexAddress", falling back to "className@hexAddress" if [toString] fails.
 */
public fun Continuation<*>.toStringSafe(): String {
    // Described continuations supply their own text, so no address suffix is added.
    if (this is DescribedContinuation) return toString()
    // A throwing toString falls back to the class name, so the address is still reported.
    return runCatching { "$this@${hexAddress()}" }.getOrElse { javaClass.name + "@" + hexAddress() }
}
