package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class OffsetBufferSource extends DataSource4 {

    /**
     * Reads at tableOffset + pos * entrySize + 44; e.g. offset 100, entry size 46, pos 2 reads at
     * 236.
     */
    public OffsetBufferSource(RandomAccessReader reader, HeaderLayout CD,
                       int pos) throws IOException {
        ByteBuffer b = ByteBuffer.allocate( 8 );
        // Byte order follows the header, so the 8-byte buffer decodes in the file's endianness.
        b.order( CD.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN );
        // Reads the value 44 bytes into the entry at the given position.
        value = reader.readAt( b,
                CD.tableOffset + pos*CD.entrySize + 44L );
    }
}
