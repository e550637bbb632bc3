/*
 * Builds a map from JVM method signatures to type descriptors that carry qualifiers. A
 * ClassBuilder fixes the owning class name. Each function call runs a FunctionBuilder block, and
 * then stores its result in the outer builder's shared map. A later function with the same
 * signature replaces the earlier entry. Parameters are kept in the order they are added, and the
 * return type defaults to "V" without qualifiers. build hands out the map itself rather than a
 * copy.
 */
package unnamed

class SignatureMapBuilder {

    private val functions = mutableMapOf<String, TypeDescriptor>()

    fun build(): Map<String, TypeDescriptor> = functions

    inner class ClassBuilder(val className: String){
        fun function(name: String, description: String? = null, block: FunctionBuilder.() -> Unit) {
            val builder = FunctionBuilder(name,description)
            builder.block()
            val (signature, typeDescriptor) = builder.build()
            functions[signature] = typeDescriptor
        }

        inner class FunctionBuilder(private val functionName: String, private val description: String?){
            private val parameters = mutableListOf<Pair<String, SettingsMap?>>()
            private var returnType: Pair<String, SettingsMap?> = Pair("V",null)

            fun addParameter(type: String, vararg qualifiers: JavaTypeQualifiers) {
                val parameterModifiers = if(qualifiers.isEmpty()) null else {
                    // Qualifiers are keyed by position, so (q0, q1) becomes {0=q0, 1=q1}. With no
                    // qualifiers the parameter gets null.
                    SettingsMap(qualifiers.mapIndexed { index, qualifier -> index to qualifier }.toMap())
                }
                parameters.add(Pair(type, parameterModifiers))
            }

            fun setReturnType(type: JvmTypeDescriptor) {
                returnType = Pair(type.desc, null)
            }

            fun setReturnTypeWithQualifiers(type: String, vararg qualifiers: JavaTypeQualifiers) {
                // Unlike addParameter, passing no qualifiers here still stores an empty map, not
                // null.
                returnType = Pair(type, SettingsMap(qualifiers.mapIndexed { index, qualifier -> index to qualifier }.toMap()))
            }

            fun build(): Pair<String, TypeDescriptor> {
                // The signature is made from the function name, the parameter types in order and
                // the return type, and is then prefixed with className.
                val signature = JvmSignatures.withOwner(className, JvmSignatures.createSignature(functionName, parameters.map { it.first }, returnType.first))
                val returnTypeWithQualifiers = returnType.second
                val parameterTypesWithQualifiers = parameters.map { it.second }
                return signature to TypeDescriptor(returnTypeWithQualifiers, parameterTypesWithQualifiers, description)
            }
        }
    }

}
