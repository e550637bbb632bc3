/*
 * Presents the plaintext of an encrypted file as a seekable, markable InputStream, using a 32-byte
 * key and a counter seeded from an IV read out of the file header; Crypto does the block
 * processing. The data after the header is handled in 16384-byte blocks aligned to the data start:
 * read calls fillBuffer until the buffered block covers plainPosition, then copies out of it.
 * plainPosition is the caller's offset and cipherPosition the data offset just past the buffered
 * block. The counter must stay in step with cipherPosition, so skip, seek and reset each move the
 * file pointer and rebuild the counter from the IV.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.galtetor.core.io.Crypto;

import java.io.IOException;
import java.io.RandomAccessFile;

public class EncryptedFileInputStream extends SeekableInputStream {
    public final byte[] blockBuffer;
    public final byte[] counter;
    /**
     * Advanced only by whole reads into blockBuffer or set to a block start, so it stays a
     * multiple of 16384 except after the last, shorter block.
     */
    public long cipherPosition;
    public final byte[] iv;
    public final byte[] key;
    public final byte[] markBuffer;
    public long markCipherPosition;
    public long markLimit;
    public long markPosition;
    public long plainPosition;
    public final RandomAccessFile file;
    public final long dataStart;
    public final long dataLength;
    public final int paddingByte;

    public EncryptedFileInputStream(RandomAccessFile randomAccessFile, byte[] key) throws IOException {
        this.blockBuffer = new byte[16384];
        this.iv = "1234567890123456".getBytes();
        this.counter = "1234567890123456".getBytes();
        this.key = new byte[32];
        this.markBuffer = new byte[16384];
        this.file = randomAccessFile;
        if (key.length != 32) {
            throw new IllegalArgumentException("Encryption key is not 32 bytes in length");
        }
        System.arraycopy(key, 0, this.key, 0, key.length);
        // The IV is stored at a fixed offset in the header, followed by one more header byte
        randomAccessFile.seek(3705L);
        randomAccessFile.readFully(this.iv);
        this.paddingByte = randomAccessFile.read();
        // All positions in this class count from dataStart, the byte after the IV and the extra
        // header byte.
        this.dataStart = randomAccessFile.getFilePointer();
        this.dataLength = randomAccessFile.length() - this.dataStart;
        resetCounter();
    }

    @Override
    public long getPosition() {
        // Reports the length of the decrypted data, not the read offset; getCurrentPosition gives
        // the offset.
        return this.dataLength;
    }

    @Override
    public synchronized void seek(long position) throws IOException {
        // Zeroing both positions makes skip treat the target as an offset from the data start and
        // drops the buffered block, so the next read refills it.
        this.plainPosition = 0L;
        this.cipherPosition = 0L;
        skip(position);
    }

    @Override // java.io.InputStream
    public void close() throws IOException {
        super.close();
        this.file.close();
    }

    public final int fillBuffer(boolean decrypt) throws IOException {
        int i = 0;
        while (i < this.blockBuffer.length) {
            int read = this.file.read(this.blockBuffer, i, this.blockBuffer.length - i);
            if (read == -1 && i == 0) {
                return read;
            }
            if (read == -1) {
                break;
            }
            i += read;
        }
        if (i > 0) {
            this.cipherPosition += i;
            if (decrypt) {
                Crypto.processBlock(this.blockBuffer, i, this.key, this.counter, 1);
            }
            // Advances the counter by i / 16 even when the block was not decrypted, so it stays
            // matched to cipherPosition; a full block adds 1024.
            Crypto.incrementCounter(this.counter, (int) Math.ceil(i / 16));
        }
        return i;
    }

    public long getDataStart() {
        return this.dataStart;
    }

    public long getCurrentPosition() {
        return this.plainPosition;
    }

    public final void resetCounter() {
        byte[] ivBytes = this.iv;
        byte[] counterBytes = this.counter;
        System.arraycopy(ivBytes, 0, counterBytes, 0, counterBytes.length);
    }

    @Override // java.io.InputStream
    public synchronized void mark(int readLimit) {
        this.markLimit = readLimit;
        this.markPosition = this.plainPosition;
        this.markCipherPosition = this.cipherPosition;
        System.arraycopy(this.blockBuffer, 0, this.markBuffer, 0, this.markBuffer.length);
    }

    @Override // java.io.InputStream
    public boolean markSupported() {
        return true;
    }

    @Override // java.io.InputStream
    public int read() throws IOException {
        byte[] tmp = new byte[1];
        if (read(tmp, 0, 1) == -1) {
            return -1;
        }
        // Masks to 0..255 so that a 0xFF byte is not confused with the -1 end-of-stream value.
        return tmp[0] & 0xFF;
    }

    @Override // java.io.InputStream
    public synchronized void reset() throws IOException {
        // Allowed only while no more than markLimit bytes have been read past the mark: mark(100)
        // at position 5000 permits reset up to 5100 and throws at 5101.
        if (this.plainPosition - this.markLimit <= this.markPosition) {
            this.plainPosition = this.markPosition;
            this.cipherPosition = this.markCipherPosition;
            // The saved buffer belongs to markCipherPosition, so the file pointer and counter are
            // moved to that same offset to keep all three consistent.
            System.arraycopy(this.markBuffer, 0, this.blockBuffer, 0, this.blockBuffer.length);
            this.file.seek(this.cipherPosition + getDataStart());
            resetCounter();
            Crypto.incrementCounter(this.counter, (int) Math.ceil(this.cipherPosition / 16L));
            return;
        }
        throw new IOException("Resetting to invalid mark");
    }

    @Override // java.io.InputStream
    public synchronized long skip(long n) throws IOException {
        long start = this.plainPosition;
        this.plainPosition = Math.min(Math.max(n, 0L) + start, this.dataLength);
        if (this.plainPosition > this.cipherPosition) {
            // Rounding down to the block start makes read refill the block that holds the target:
            // skipping 40000 from 0 gives cipherPosition 32768, the counter advanced by 2048, and
            // read copying from offset 7232.
            this.cipherPosition = ((long) Math.floor(this.plainPosition / 16384.0d)) * 16384;
        }
        // If the target is still inside the buffered block, cipherPosition is kept and the file
        // and counter are re-set to it anyway.
        this.file.seek(this.cipherPosition + getDataStart());
        resetCounter();
        Crypto.incrementCounter(this.counter, (int) Math.ceil(this.cipherPosition / 16L));
        return this.plainPosition - start;
    }

    @Override // java.io.InputStream
    public int read(@NonNull byte[] b, int off, int len) throws IOException {
        if (this.plainPosition >= this.dataLength) {
            return -1;
        }
        int i = 0;
        while (true) {
            // Blocks before the one holding plainPosition are read only to advance cipherPosition
            // and the counter: at plainPosition 20000 and cipherPosition 0, block 0 is read
            // without decryption, then the block at 16384 is decrypted and copying starts at
            // offset 3616.
            if (this.cipherPosition <= this.plainPosition) {
                // Only decrypt the block if the requested position falls inside it
                if (fillBuffer(this.plainPosition - this.cipherPosition < 16384) == -1) {
                    return i == 0 ? -1 : i;
                }
                continue;
            }
            int blockOffset = (int) (this.plainPosition % 16384);
            // The copy is capped by the rest of the block, the caller's len and the data left; if
            // data runs out mid-request, the next fillBuffer hits end of file and the bytes copied
            // so far are returned.
            long min = Math.min(Math.min(16384 - blockOffset, len), this.dataLength - this.plainPosition);
            System.arraycopy(this.blockBuffer, blockOffset, b, off, (int) min);
            this.plainPosition += min;
            i = (int) (i + min);
            len = (int) (len - min);
            off = (int) (off + min);
            if (len <= 0) {
                return i;
            }
        }
    }
}
