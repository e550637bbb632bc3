package unnamed

import kotlin.reflect.KProperty

/**
 * Converts between stored TValue and exposed TProperty; rawValue returns the unconverted stored
 * value.
 */
class MappedDelegate2<TProperty, TValue>(
    args: FieldArgs,
    val toProperty: (TValue) -> TProperty,
    val fromProperty: (TProperty) -> TValue,
    cast: (Any?) -> TValue
) : CastingPropertyDelegate<TProperty, TValue>(args, cast) {
    override fun rawValue(): TValue? = value2

    override fun getValue(thisRef: FieldRecord, property: KProperty<*>): TProperty? = toProperty(value2)

    /**
     * Converts back through fromProperty before writing under fieldKey().
     */
    override fun setValue(thisRef: FieldRecord, property: KProperty<*>, value: TProperty?) {
        @Suppress("UNCHECKED_CAST")
        writeValue(thisRef, fromProperty(value as TProperty), fieldKey())
    }
}
