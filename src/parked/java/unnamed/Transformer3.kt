/*
 * A contract for objects that map one KotlinType2 to another and report through isReady whether
 * they are ready.
 */
package unnamed

interface Transformer3 {
    fun isReady(): Boolean
    fun transform(type: KotlinType2): KotlinType2
}
