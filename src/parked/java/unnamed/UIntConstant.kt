/*
 * Holds an Int constant typed as UInt. getType falls back to an error type when the module lacks
 * UInt. toString renders 5 as "5.toUInt()".
 */
package unnamed

class UIntConstant(value: Int) : SingleValueHolder<Int>(value) {
    override fun getType(module: DeclarationScope): AbstractKotlinType {
        return getClass(module, BuiltInNames.ClassIds.uInt)?.defaultType() ?: ErrorTypes.createErrorType(ErrorTypeKind.NOT_FOUND_UNSIGNED_TYPE, "UInt")
    }

    override fun toString(): String {
        return "$value" + ".toUInt()"
    }
}
