/*
 * Constant holding the enum class id and entry name as a pair, and printed as "ClassName.ENTRY".
 */
package unnamed

class EnumEntryValue(
    private val enumClassId: ClassId,
    val enumEntryName: Name
) : ConstantValue<Pair<ClassId, Name>>(enumClassId to enumEntryName) {
    override fun getType(module: ModuleDescriptor): KotlinType {
        // Falls back to an ERROR_ENUM_TYPE error type when the module lacks the class or the class
        // is not an enum.
        return module.findClass(enumClassId)?.takeIf { it.isEnumClass }?.defaultType
            ?: ErrorUtils.createErrorType(ErrorTypeKind.ERROR_ENUM_TYPE, enumClassId.toString(), enumEntryName.toString())
    }

    override fun toString(): String = "${enumClassId.asString()}.$enumEntryName"
}
