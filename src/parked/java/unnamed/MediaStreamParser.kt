/*
 * Reads a version header, then parses the rest of the stream as MediaStream, with its extensions
 * registered, only when that version is compatible. The stream is closed in both cases.
 */
package unnamed

import java.io.InputStream

object MediaStreamParser {

    /**
     * @return Pair(protobuf, version)
     */
    fun InputStream.parse(): Pair<MediaStream?, Version2> = use { stream ->
        val version = Version2.READER.readFrom(stream)
        val protobuf = if (version.isCompatibleWithCurrent()) {
            MediaStream.parseFrom(stream, cd0.d().also { MediaStreamProtos.registerAllExtensions(it) })
        } else {
            null
        }

        protobuf to version
    }
}
