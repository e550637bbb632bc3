/*
 * Constant holding a String, typed as its module's string type and printed in double quotes.
 */
package unnamed

class StringLiteralValue(value: String) : ConstantValue<String>(value) {
    override fun createRequest(module: DeclarationScope): SimpleType {
        val stringType = module.getContainingScope().getStringType()
        return stringType
    }

    override fun toString() = "\"$value\""
}
