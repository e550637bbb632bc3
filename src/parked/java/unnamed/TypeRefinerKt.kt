/*
 * Defines a named refiner key and maps each type through asSimpleType, keeping order.
 */
package unnamed

val kotlinTypeRefiner: NamedKey<ValueBox<ToggleState>> = NamedKey<ValueBox<ToggleState>>("KotlinTypeRefiner")

fun ClassResolverBase.refineTypes(types: Iterable<AbstractKotlinType>): List<AbstractKotlinType> {
    return types.map { asSimpleType(it) }
}
