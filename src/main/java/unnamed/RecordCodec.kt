/*
 * Contract for converting records, which are maps keyed by Long, to and from byte arrays, singly,
 * as named groups or as lists.
 */
package unnamed

import java.io.InputStream

public interface RecordCodec {

    fun encodeRecord(recordData: Map<Long, Any?>): ByteArray

    fun encodeNamedRecords(recordData: Map<String, Map<Long, Any?>>): ByteArray

    fun encodeRecordList(recordData: List<Map<Long, Any?>>): ByteArray

    fun decodeRecord(data: ByteArray): Map<Long, Any?>

    fun decodeRecordList(data: ByteArray): List<Map<Long, Any?>>

    fun decodeRecordStream(data: InputStream): List<Map<Long, Any?>>
}
