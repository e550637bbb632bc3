/*
 * Encodes and decodes msgpack records through one shared MessagePack instance. Encoding passes the
 * maps straight to MessagePack.write. Decoding reads a generic Value, shapes it with the msgpack
 * templates, then turns each value into plain Kotlin types with convertValue. Byte arrays and
 * streams of record lists both go through the same list unpacking.
 */
package unnamed

import java.io.InputStream
import org.msgpack.MessagePack
import org.msgpack.template.Templates
import org.msgpack.type.Value
import org.msgpack.unpacker.Converter

/**
 * A record data codec.
 * Records are maps keyed by long IDs whose values are msgpack values.
 */
object RecordDataCodec : RecordCodec {

    // serializers
    private val valueSerializer = Templates.tMap(Templates.TLong, Templates.TValue)
    private val recordMapSerializer = Templates.tMap(Templates.TString, valueSerializer)
    private val recordListSerializer = Templates.tList(valueSerializer)
    private val parser = MessagePack()

    override fun encodeRecord(recordData: Map<Long, Any?>): ByteArray {
        return parser.write(recordData)
    }

    override fun encodeRecordList(recordData: List<Map<Long, Any?>>): ByteArray {
        return parser.write((recordData))
    }

    /**
     * Encodes named records.
     *
     * Output format: `{String -> {Long -> msgpack value}}`
     */
    override fun encodeNamedRecords(recordData: Map<String, Map<Long, Any?>>): ByteArray {
        return parser.write(recordData)
    }

    override fun decodeRecord(data: ByteArray): Map<Long, Any?> =
            unpackRecordMap(parser.read(data))

    override fun decodeRecordList(data: ByteArray): List<Map<Long, Any?>> {
        return unpackRecordList(parser.read(data))
    }

    override fun decodeRecordStream(data: InputStream): List<Map<Long, Any?>> {
        return unpackRecordList(parser.read(data))
    }

    /**
     * Each record becomes a new HashMap sized to the source map, with keys converted by toLong and
     * values by convertValue. The records stay in their input order.
     */
    private fun unpackRecordList(unpackedData: Value): List<Map<Long, Any?>> {
        val record = Converter(unpackedData).read(recordListSerializer)
        return record.mapTo(ArrayList(record.size)) { map ->
            map.entries.associateByTo(
                    HashMap(map.size),
                    keySelector = { it.key.toLong() },
                    valueTransform = { convertValue(it.value) }
            )
        }
    }

    /**
     * A single record goes through the same key and value conversion as one element of a list.
     */
    private fun unpackRecordMap(unpackedData: Value): Map<Long, Any?> {
        val record = Converter(unpackedData).read(valueSerializer)
        return record.entries.associateByTo(
                HashMap(record.size),
                keySelector = { it.key.toLong() },
                valueTransform = { convertValue(it.value) }
        )
    }

    /**
     * Converts an unpacked value into a plain value, recursing into arrays and maps.
     */
    fun convertValue(v: Value?): Any? = when {
        // Both a missing value and a msgpack nil become null.
        v == null || v.isNilValue() -> null
        v.isBooleanValue() -> v.asBooleanValue().getBoolean()
        // Every integer is widened to Long and every float to Double, whatever its packed width.
        v.isIntegerValue() -> v.asIntegerValue().getLong()
        v.isFloatValue() -> v.asFloatValue().getDouble()
        // Raw values are always returned as String, including binary payloads.
        v.isRawValue() -> v.asRawValue().getString()
        v.isArrayValue() -> v.asArrayValue().map { convertValue(it) }
        v.isMapValue() -> {
            // Map keys are converted too, so nested maps keep their own key types; for example,
            // string keys stay Strings rather than Longs.
            v.asMapValue().entries.associateTo(HashMap(v.asMapValue().size)) {
                convertValue(it.key) to convertValue(it.value)
            }
        }
        else -> {
            // Any other value type throws ClassCastException, which escapes from whichever decode
            // method is running.
            throw ClassCastException("Unexpected data type/format: " + v)
        }
    }
}
