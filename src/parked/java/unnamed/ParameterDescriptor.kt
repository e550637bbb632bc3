/*
 * Describes one parameter: position, name, type, vararg and noinline flags, and whether it is an
 * instance receiver, extension receiver or value.
 */
package unnamed

interface ParameterDescriptor : Annotated {
    val isVararg: Boolean
    val isNoinline: Boolean
    val index: Int
    val kind: Kind
    val name: String?
    val type: ClassifierType2

    enum class Kind {
        INSTANCE,
        EXTENSION_RECEIVER,
        VALUE
    }
}
