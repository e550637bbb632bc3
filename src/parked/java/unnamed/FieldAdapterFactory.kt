/*
 * Single-method factory that may supply a ValueHolder4 for a field and descriptor;
 * NullAdapterFactory always declines with null.
 */
package unnamed

fun interface FieldAdapterFactory {

    fun createAdapter(field: TypedDeclaration, descriptor: Descriptor): ValueHolder4<*>?

    object NullAdapterFactory : FieldAdapterFactory {
        override fun createAdapter(field: TypedDeclaration, descriptor: Descriptor): ValueHolder4<*>? {
            return null
        }
    }
}
