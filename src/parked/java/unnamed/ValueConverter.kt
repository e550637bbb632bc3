/*
 * A contract to create, copy, serialize and parse values of T from strings, ids or keys.
 */
package unnamed

interface ValueConverter<T> {
    fun empty(): T
    fun copy(value: T): T
    fun serialize(value: T): String
    fun fromString(value: String): T
    fun fromId(id: DocumentId): T
    fun fromKey(key: String): T
}
