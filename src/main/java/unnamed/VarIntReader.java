/*
 * Decodes one variable-length unsigned integer from a byte array or an InputStream, where the
 * count of leading zero bits in the first byte gives the number of extra bytes. Both constructors
 * read the first byte, append one more byte per leading zero, then mask off the marker bit,
 * leaving the value and byte count in public fields. equals and hashCode use both fields, so the
 * same number encoded in different widths compares unequal.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class VarIntReader {

    /**
     * Number of bytes the encoding took, from 1 to 8.
     */
    public int length;
    /**
     * Decoded value with the length marker bit removed.
     */
    public long value;
    /**
     * LIMITS[n] is 2^(7n)-1, the mask keeping the 7n value bits of an n-byte encoding; index 0 is
     * never read because length starts at 1.
     */
    public static final long[] LIMITS = {
            0,
            127,
            16383,
            2097151,
            268435455,
            34359738367L,
            4398046511103L,
            562949953421311L,
            72057594037927935L};

    public VarIntReader(byte[] buffer) {
        if (buffer == null) {
            throw new IllegalArgumentException("Passed in buffer is null");
        }
        // The buffer must hold the whole encoding; an empty array, or one shorter than the length
        // the first byte announces, throws ArrayIndexOutOfBoundsException.
        int firstByte = buffer[0] & 0xFF;
        // A zero first byte has no marker bit within eight positions, so its length would exceed
        // eight bytes.
        if (firstByte == 0) {
            throw new IllegalArgumentException("Cannot have a value larger than 2^56-2");
        }
        this.value = firstByte;
        this.length = 1;
        int bitMask = 0x80;
        // Each zero bit above the marker adds one byte: for 0x40 0x05 the mask moves from 0x80 to
        // 0x40, value becomes 0x4005 and length 2, and masking with LIMITS[2] (0x3FFF) then leaves
        // 5.
        while ((firstByte & bitMask) != bitMask) {
            bitMask >>= 1;
            this.value <<= 8;
            this.value |= (buffer[length] & 0xFF);
            this.length++;
        }
        // Clears the marker bit, which sits just above the 7*length value bits; a single byte 0x81
        // gives 1.
        this.value &= LIMITS[length];
    }

    public VarIntReader(InputStream rd) throws IOException {
        if (rd == null) {
            throw new IllegalArgumentException("Passed in buffer is null");
        }
        int firstByte = rd.read();
        if (firstByte == 0) {
            throw new IllegalArgumentException("Cannot have a value larger than 2^56-2");
        }
        this.value = firstByte;
        this.length = 1;
        int bitMask = 0x80;
        while ((firstByte & bitMask) != bitMask) {
            bitMask >>= 1;
            this.value <<= 8;
            // A stream that ends mid-value is reported as EOFException, since read returns -1
            // there.
            int nextByte = rd.read();
            if (nextByte < 0) {
                throw new EOFException("Stream ended before the value was read");
            }
            this.value |= nextByte;
            this.length++;
        }
        this.value &= LIMITS[length];
    }

    public long getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof VarIntReader)) {
            return false;
        }
        VarIntReader otherVarInt = (VarIntReader) other;
        return this.length == otherVarInt.length && this.value == otherVarInt.value;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit value into 32 bits the way Long.hashCode does and mixes in the length.
        return 31 * this.length + (int) (this.value ^ (this.value >>> 32));
    }
}
