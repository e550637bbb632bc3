package unnamed

/**
 * Checks the given value, and if it is an instance of this [SettableValue]'s type, casts it to that type and returns it.
 * Otherwise, throws a [ClassCastException].
 */
fun <T : Any> SettableValue<T>.cast(value: Any?) : T
{
    if (isInstance(value))
    {
        // The isInstance check above is what makes this unchecked cast hold.
        @Suppress("UNCHECKED_CAST")
        return value as T
    }
    else
    {
        // The message names the target type; failure never returns null.
        throw ClassCastException("Value cannot be cast to $typeName")
    }
}
