/*
 * Holds a constant Byte and reports its type as the default type of the UByte class found in the
 * module, or an error type naming UByte if either is missing.
 */
package unnamed

public class UByteValue(value: Byte) : SingleValueHolder<Byte>(value) {

    public override fun getType(module: ModuleDescriptor): KotlinType2 {
        val ubyteAnnotationClass = module.findClassAcrossModuleDependencies(
                AppModules.MediaTypeGroups.uByte) ?: return ConstantValueFactory.createErrorType(
                ConstantValueKind.NOT_FOUND_UNSIGNED_TYPE, "UByte")

        return ubyteAnnotationClass.defaultType ?:
                ConstantValueFactory.createErrorType(ConstantValueKind.NOT_FOUND_UNSIGNED_TYPE,
                                                     "UByte")
    }

    /**
     * Renders the value as a conversion call, so 5 becomes 5.toUByte().
     */
    public override fun toString(): String = "$value.toUByte()"
}
