/*
 * Holds a float constant typed as the scope's float type; toString gives e.g. "1.5.toFloat()".
 */
package unnamed

class FloatConstantValue(value: Float) : ValueHolder4<Float>(value) {
    override fun createRequest(module: DeclarationScope): SimpleType =
        module.containingScope.floatType

    override fun toString() = "$value.toFloat()"
}
