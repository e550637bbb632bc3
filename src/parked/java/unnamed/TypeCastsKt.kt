/*
 * Extension helpers reading a ready Transformer3 from a type's arguments, if one is present.
 */
package unnamed

fun KotlinType2.findEnabledClass(): Transformer3? {
    return (arguments as? Transformer3)?.takeIf { it.isReady }
}

fun KotlinType2.isEnabledClass(): Boolean {
    return (arguments as? Transformer3)?.isReady ?: false
}
