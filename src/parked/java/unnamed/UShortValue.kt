/*
 * Holds a Short and resolves the module's unsigned-short class type, falling back to a not-found
 * error type. toString writes the signed value, so -1 renders as "-1.toUShort()".
 */
package unnamed

internal class UShortValue(value: Short) : SingleValueHolder<Short>(value) {

    override fun createRequest(module: DeclarationScope): AbstractKotlinType =
        ModuleLookup.findClass(module, AppModules.MediaTypeGroups.uShort)?.defaultType
                ?: ErrorTypes.createErrorType(ErrorTypeKind.NOT_FOUND_UNSIGNED_TYPE, "UShort")

    override fun toString() = "${value.toInt()}.toUShort()"
}
