/*
 * Holds one batch of query result items with its CompletionState. resultItems and resultType
 * return items and type, and two results are equal when the list contents and the state are both
 * equal.
 */
package unnamed

class BatchedQueryResult<T> (items: List<T>, val type: CompletionState) {
    val items: List<T> = items
    val resultItems: List<T> get() = items
    val resultType: CompletionState get() = type
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BatchedQueryResult<*>) return false

        if (items != other.items) return false
        return type == other.type
    }

    override fun hashCode(): Int {
        var result = items.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }

    override fun toString(): String {
        return "BatchedQueryResult(items=$items, type=$type)"
    }
}
