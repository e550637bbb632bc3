/*
 * Renders a type parameter as its variance keyword and a space, then its name, adding nothing when
 * invariant: OUT with name T gives out T.
 */
package unnamed

class TypeParameterRenderer : TypeParameterDescriptor {
    companion object {
        fun render(typeParameter: TypeParameterDescriptor): String {
            return buildString {
                when (typeParameter.typeConstructor) {
                    TypeConstructor.INVARIANT -> {}
                    TypeConstructor.IN -> append("in ")
                    TypeConstructor.OUT -> append("out ")
                }
                append(typeParameter.name)
            }
        }

    }
}
