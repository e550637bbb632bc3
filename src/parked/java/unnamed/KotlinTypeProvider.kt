/*
 * Extends TypeAttributes with a single read-only type property.
 */
package unnamed

interface KotlinTypeProvider : TypeAttributes {
    val type: AbstractKotlinType
}
