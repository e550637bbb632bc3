/*
 * A Long constant typed by the scope's longType; 5 prints as "5.toLong()".
 */
package unnamed

class LongValueExpression(value: Long) : NumericConstant<Long>(value) {
    override fun getType(module: DeclarationScope): SimpleType = module.containingScope.longType

    override fun toString(): String = "${value.toLong()}.toLong()"
}
