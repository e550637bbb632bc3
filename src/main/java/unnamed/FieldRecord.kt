/*
 * Base for records whose values live in keyed field delegates registered through addField, with
 * unknown keys kept in extraValues. applyValues writes a key-to-value map into the matching
 * fields, and getValues reads them back, optionally only the syncable ones, always stamping the
 * record type under key 4. Changing state calls onStateChanged, and refresh regenerates the id
 * inside the session's lock and update bracket.
 */
package unnamed

import java.util.Random

abstract class FieldRecord(val type: Int, syncableDefault: Boolean) {
    companion object {
        private val random = Random()
    }
    /**
     * Every assignment, including reset back to NoOpRecordListener, triggers onStateChanged.
     */
    var state: AccountSession = NoOpRecordListener
        set(value) {
            field = value
            onStateChanged()
        }

    private val fieldsByKey = HashMap<Long, PropertyDelegate2<*, *>>()
    val extraValues = HashMap<Long, Any?>()

    var id: String by LateInitProperty(FieldArgs(this, 1L, false, false, false), TypeConverters.stringConverter())

    var syncable: Boolean by BooleanPreference(FieldArgs(this, -32L, false, false, true), syncableDefault)

    fun reset() {
        state = NoOpRecordListener
    }

    open fun randomId(): String {
        // Picks each of six characters at random from the 62 letters and digits in the string.
        return CharArray(6) { "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890"[random.nextInt(62)] }.joinToString("")
    }

    fun refresh() {
        val session = state
        // The update is begun and ended under the session's lock, and endUpdate sits in finally so
        // it runs even if regenerateId throws.
        synchronized(session.lock) {
            session.beginUpdate(true, 10002)
            try {
                regenerateId()
            } finally {
                session.endUpdate(null)
            }
        }
    }

    open fun onStateChanged() {
    }

    fun addField(field: PropertyDelegate2<*, *>) {
        // Keys must be unique per record; a second field with the same key is rejected rather than
        // replacing the first.
        if (fieldsByKey.containsKey(field.key)) {
            throw IllegalArgumentException("Fields declared with duplicate keys: ${field.key}")
        }
        fieldsByKey[field.key] = field
    }

    open fun regenerateId() {
        id = randomId()
    }

    fun applyValues(values: Map<Long, Any?>) {
        values.forEach { (key, value) ->
            if (key == 4L) return@forEach
            val field = fieldsByKey[key]
            if (field != null) {
                field.assign(this, value)
            } else {
                extraValues[key] = value
            }
        }
    }

    fun getValues(syncableOnly: Boolean, includeTriggerSyncOnChange: Boolean = false): Map<Long, Any?> {
        val result = HashMap<Long, Any?>(fieldsByKey.size)
        if (!syncableOnly) {
            result.putAll(extraValues)
        }
        fieldsByKey.forEach { (key, field) ->
            if (!syncableOnly || (field.triggersSyncOnChange && includeTriggerSyncOnChange) || (field.isSyncable && (field.value != null || field.syncsNull))) {
                result[key] = field.value
            }
        }
        // Written last, so the type overrides any field or extra value that also used key 4.
        result[4] = type
        return result
    }

    override fun toString(): String {
        return buildString {
            append("<").append(javaClass.simpleName)
            append(" id=").append(fieldsByKey[1L]?.value)
            append(", syncable=").append(syncable)
            // Keys 1 and -32 are skipped because they are already printed as id and syncable.
            for (field in fieldsByKey.values.sortedWith(FieldKeyComparator()).filter { it.key != 1L && it.key != -32L }) {
                append(", ")
                append(field.key).append("=")
                val value = field.value
                if (value is CharSequence) {
                    // Line breaks become the return symbol so each record prints on one line.
                    append('"').append(value.replace("\r?\n".toRegex(), "\u23CE")).append('"')
                } else {
                    append(value)
                }
            }
            if (extraValues.isNotEmpty()) {
                append(", extraValues=")
                append(extraValues)
            }
            append(">")
        }
    }

    class FieldKeyComparator : Comparator<PropertyDelegate2<*, *>> {
        override fun compare(lhs: PropertyDelegate2<*, *>, rhs: PropertyDelegate2<*, *>) =
                compareValues(lhs.key, rhs.key)
    }
}
