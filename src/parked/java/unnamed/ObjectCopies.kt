/*
 * Both functions return type.makeCopy(); copy simply calls detachCopy.
 */
package unnamed

fun copy(type: AbstractSimpleType): AbstractSimpleType = detachCopy(type)
fun detachCopy(type: AbstractSimpleType): AbstractSimpleType = type.makeCopy()
