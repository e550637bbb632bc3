/*
 * Holds Chainable values in slots indexed by key name, and the shared factory, a KeyIndexRegistry,
 * assigns those indexes. intersect and union walk every index the factory has ever registered and
 * pair this set's slot with the other set's slot. The pairs merge through combine or choose, and
 * the results are built into a new set through factory.create, which returns the shared EMPTY for
 * an empty list. with and without return this when nothing would change.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap

class AttributeSet2 private constructor(
    values: List<Chainable<*>>) : AttributeSetBase<Chainable<*>, Chainable<*>>(), Iterable<Chainable<*>>, EnumStore {

    override val registry get() = factory

    /**
     * Each value is stored under the key produced by its newBuilder().
     */
    init {
        values.forEach { value ->
            put(value.newBuilder(), value)
        }
    }

    constructor(attribute: Chainable<*>) : this(listOf(attribute))

    fun intersect(other: AttributeSet2): AttributeSet2 {
        // When both sets are empty, no slot walk is done and this is returned.
        return if (isEmpty() && other.isEmpty()) {
            this
        } else {
            val newValues = mutableListOf<Chainable<*>>()
            // Indices cover every name registered so far, not just the keys held by these two
            // sets.
            factory.indices.forEach { index ->
                val key = values[index]
                val thisValue = key
                val otherValue = other.values[index]

                if (thisValue != null) {
                    newValues.addIfPresent(thisValue.combine(otherValue))
                } else if (otherValue != null) {

                    newValues.addIfPresent(otherValue.combine(thisValue))
                }
            }

            factory.create(newValues)
        }
    }

    fun contains(attribute: Chainable<*>): Boolean {
        val index = factory.indexOfKey(attribute.newBuilder())
        val value = values[index]
        // Only the slot's occupancy is checked, so any value with the same key counts as
        // contained.
        return value != null
    }

    fun union(other: AttributeSet2): AttributeSet2 {
        return if (isEmpty() && other.isEmpty()) {
            this
        } else {
            val newValues = mutableListOf<Chainable<*>>()
            factory.indices.forEach { index ->
                val key = values[index]
                val thisValue = key
                val otherValue = other.values[index]

                if (thisValue != null) {
                    newValues.addIfPresent(thisValue.choose(otherValue))
                } else if (otherValue != null) {

                    newValues.addIfPresent(otherValue.choose(thisValue))
                }
            }

            factory.create(newValues)
        }
    }

    fun with(attribute: Chainable<*>): AttributeSet2 {
        return when {
            // Because contains matches by key, an existing value for that key is kept in place.
            contains(attribute) -> this
            isEmpty() -> AttributeSet2(attribute)
            else -> {
                val newValues = this.toMutableList()
                newValues.add(attribute)
                factory.create(newValues)
            }
        }
    }

    fun without(attribute: Chainable<*>): AttributeSet2 {
        if (isEmpty()) {
            return this
        }

        // Removes entries equal to the attribute; if none match, the size is unchanged and this is
        // returned.
        val newValues = values
                .filterNot { it == attribute }

        if (newValues.size == values.size) {
            return this
        } else {
            return factory.create(newValues)
        }
    }

    companion object {
        /**
         * Initialized before EMPTY, so the registry exists when EMPTY is built.
         */
        @JvmField
        val factory = AttributeSetFactory()

        val EMPTY = AttributeSet2(emptyList())
    }

    class AttributeSetFactory() : KeyIndexRegistry<Chainable<*>, Chainable<*>>() {
        // Double-checked lookup so concurrent callers agree on one index per name
        override fun indexFor(map: ConcurrentHashMap<String, Int>, key: String, compute: (String) -> Int): Int {
            // Lock-free fast path for names that already have an index.
            val existing = map[key]
            if (existing != null) {
                return existing
            }

            synchronized(map) {
                val existing = map[key]
                if (existing != null) {
                    return existing
                }

                // Computing under the lock means concurrent callers allocate at most one index per
                // name.
                val next = compute(key)
                map.putIfAbsent(key, next)
                return next
            }
        }

        fun create(attributes: List<Chainable<*>>): AttributeSet2 {
            return if (attributes.isEmpty()) {
                empty()
            } else {
                AttributeSet2(attributes)
            }
        }

        fun empty(): AttributeSet2 {
            return EMPTY
        }
    }
}
