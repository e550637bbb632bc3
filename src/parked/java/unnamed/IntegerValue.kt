/*
 * Wraps an Int constant whose type is the containing scope's int type.
 */
package unnamed

class IntegerValue(value: Int) : ConstantValue<Int>(value) {
    override fun getType(module: DeclarationScope): SimpleType {
        return module.getContainingScope().getIntType()
    }
}
