/*
 * Sealed result of one or several typed fields; map transforms each type while keeping its field
 * names.
 */
package unnamed

sealed class Outcome<out Type : ValueType> {
    abstract fun matches(name: Name): Boolean

    fun <Other : MappedValueType> map(transform: (Type) -> Other): Outcome<Other> = when (this) {
        is SingleFieldValue -> SingleFieldValue(name, transform(value))
        is MultiFieldValue -> MultiFieldValue(underlyingPropertyNamesToTypes.map { (name, type) -> name to transform(type) })
    }
}
