/*
 * Describes a typed value: display text, required flag, acceptance check.
 */
package unnamed

interface SettableValue<T : Any?> : TypedDescriptor, Annotated, TypeClassifier {
    val title: String?

    val description: String?

    val isRequired: Boolean

    fun accepts(value: Any?): Boolean
}
