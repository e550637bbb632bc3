/*
 * Wraps Kotlin constants in value holders. createValue maps each primitive, String and null to its
 * holder and sends primitive arrays to createArrayValueFromList, which converts each element back
 * through createValue. An array gets its type from the scope when one is given; otherwise the type
 * lookup is stored as a function and resolved later against whatever scope it receives.
 */
package unnamed

object ConstantValueFactory {
    fun createArrayValue(
        value: List<ValueHolder4<*>>,
        type: AbstractKotlinType
    ): DeferredTypeValue {
        return TypedConstantValue(value, type)
    }

    fun createArrayValueFromList(
        list: List<*>,
        scope: DeclarationScope?,
        id: DocumentId
    ): DeferredTypeValue {
        val value = list
            .toList()
            .mapNotNull {
                // Elements are converted without a scope. Any element createValue cannot map
                // returns null and is dropped, so the array can be shorter than the input, while
                // null elements become NullValue and stay.
                this.createValue(it)
            }

        return if (scope != null) {
            val arrayType = with(scope.containingScope) { getPrimitiveArrayKotlinType(id) }
            TypedConstantValue(value, arrayType)
        } else {
            // Without a scope the array type is resolved later from the scope it is given.
            val arrayType: (DeclarationScope) -> AbstractKotlinType = {
                with(it.containingScope) { getPrimitiveArrayKotlinType(id) }
            }
            DeferredTypeValue(value, arrayType)
        }
    }

    /**
     * Returns null for any type not listed, such as a List; the scope only affects primitive
     * arrays.
     */
    fun createValue(
        value: Any?,
        scope: DeclarationScope? = null
    ): ValueHolder4<*>? = when (value) {
        is Byte -> ByteValue(value)
        is Short -> ShortValue(value)
        is Int -> IntValue(value)
        is Long -> LongValue(value)
        is Char -> CharValue(value)
        is Float -> FloatValue(value)
        is Double -> DoubleValue(value)
        is Boolean -> BooleanValue(value)
        is String -> StringValue(value)
        is ByteArray -> this.createArrayValueFromList(value.toList(), scope, DocumentId.BYTE)
        is ShortArray -> this.createArrayValueFromList(value.toList(), scope, DocumentId.SHORT)
        is IntArray -> this.createArrayValueFromList(value.toList(), scope, DocumentId.INT)
        is LongArray -> this.createArrayValueFromList(value.toList(), scope, DocumentId.LONG)
        is CharArray -> this.createArrayValueFromList(value.toList(), scope, DocumentId.CHAR)
        is FloatArray -> this.createArrayValueFromList(value.toList(), scope, DocumentId.FLOAT)
        is DoubleArray -> this.createArrayValueFromList(value.toList(), scope, DocumentId.DOUBLE)
        is BooleanArray -> this.createArrayValueFromList(value.toList(), scope, DocumentId.BOOLEAN)
        null -> NullValue()
        else -> null
    }
}
