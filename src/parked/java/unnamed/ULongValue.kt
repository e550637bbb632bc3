/*
 * Holds an unsigned 64-bit constant stored in a signed Long.
 */
package unnamed

/**
 * Holder for [ULong] values.
 */
class ULongValue(value: Long) : SingleValueHolder<Long>(value) {
    /**
     * Looks up the ULong class in the module and uses its default type; if the class is missing,
     * it returns an error type of kind NOT_FOUND_UNSIGNED_TYPE.
     */
    override fun createRequest(module: DeclarationScope): AbstractKotlinType =
        module.findClassInModule(AppModules.MediaTypeGroups.uLong)?.defaultType
                ?: ErrorTypes.createErrorType(ErrorTypeKind.NOT_FOUND_UNSIGNED_TYPE, "ULong")

    /**
     * Prints the raw signed value followed by .toULong(), so -1 prints as "-1.toULong()".
     */
    override fun toString(): String = "$value.toULong()"
}
