/*
 * Creates a LockOwnerBinder, unlocked by default, and defines two named Bracketed marker values.
 */
package unnamed

fun createLock(
    locked: Boolean = false
): OwnerBinder {
    return LockOwnerBinder(locked)
}

val NO_OWNER = Bracketed("NO_OWNER")
val ALREADY_LOCKED_BY_OWNER = Bracketed("ALREADY_LOCKED_BY_OWNER")
