/*
 * Reads and writes msgpack maps with Long keys, encoding each value with the given valueTemplate.
 */
package unnamed

import org.msgpack.MessageTypeException

class MapTemplate<V>(private val valueTemplate: MsgTemplate<V>) : MsgpackCodec<Map<Long, out V>>() {
    private val entryTemplate = MsgTemplates.VALUE
    private val keyTemplate = MsgTemplates.LONG

    override fun read(u: MsgUnpacker, to: Map<Long, out V>?, required: Boolean): Map<Long, V>? {
        if (!required && u.trySkipNil()) {
            return null
        }
        val size = u.readMapBegin()
        val map: MutableMap<Long, V>
        // A supplied map is copied and then cleared, so the result is always a fresh HashMap and
        // the caller's map stays unchanged.
        if (to != null) {
            map = HashMap(to)
            map.clear()
        } else {
            map = HashMap(size)
        }
        for (i in 0..<size) {
            val key = entryTemplate.readValue(u, null)
            // The value is read before the key test so the unpacker stays aligned on the next
            // entry. For example, three entries with one string key give a two-entry map, and a
            // repeated key keeps its last value.
            val v = valueTemplate.readValue(u, null)
            // Entries whose key is not an integer are skipped
            if (key.isIntegerValue()) {
                map[key.asIntegerValue().longValue()] = v
            }
        }
        u.readMapEnd()
        return map
    }

    override fun write(pk: MsgPacker, target: Map<Long, out V>?, required: Boolean) {
        // Null is written as nil unless required is set, in which case it throws
        // MessageTypeException.
        if (target == null) {
            if (required) {
                throw MessageTypeException("Attempted to write null")
            }
            pk.writeNil()
        } else {
            pk.writeMapBegin(target.size)
            for (entry in target.entries) {
                val k: Long = entry.key
                val v: V = entry.value
                keyTemplate.writeValue(pk, k)
                valueTemplate.writeValue(pk, v)
            }
            pk.writeMapEnd()
        }
    }
}
