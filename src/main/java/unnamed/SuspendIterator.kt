/*
 * Iterator whose hasNext can suspend, while next is an ordinary call.
 */
package unnamed

interface SuspendIterator<E>{
    suspend fun hasNext():Boolean

    operator fun next(): E

}
