/*
 * Attaches an owner of any type, with a plain variant and a suspending variant.
 */
package unnamed

interface OwnerBinder {
    fun attach(owner: Any?)
    suspend fun attachSuspend(owner: Any?)
}
