/*
 * Verification states with fixed integer codes, plus a Gson TypeAdapter that stores each state as
 * its code. On reading, JSON null and unknown codes both become NEEDS_VERIFICATION, so reads never
 * return null. On writing, a null value becomes JSON null.
 */
package unnamed

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

enum class VerificationStatus(val code: Int) {
    NEEDS_VERIFICATION(0),
    INVALID(1),
    VALID(2),
    MALFORMED(3);

    companion object {
        fun fromCode(code: Int): VerificationStatus {
            // This is a linear search over the entries. For example, code 7 matches nothing and
            // falls back to NEEDS_VERIFICATION.
            return entries.find { it.code == code }
                ?: NEEDS_VERIFICATION
        }
        @JvmField
        val typeAdapter = object : TypeAdapter<VerificationStatus?>() {
            override fun read(reader: JsonReader): VerificationStatus? {
                return if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull()
                    NEEDS_VERIFICATION
                } else {
                    fromCode(reader.nextInt())
                }
            }
            override fun write(writer: JsonWriter, value: VerificationStatus?) {
                if (value == null) {
                    writer.nullValue()
                } else {
                    writer.value(value.code)
                }
            }
        }

    }
}
