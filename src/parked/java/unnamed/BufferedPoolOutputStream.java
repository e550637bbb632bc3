/*
 * Buffered output stream that borrows its byte array from a BufferPool and returns the array on
 * close. Small writes collect in the buffer and reach the wrapped stream when it fills, on flush,
 * or on close. Large writes skip the buffer whenever it is empty.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.io.IOException;
import java.io.OutputStream;

public final class BufferedPoolOutputStream extends OutputStream {
    public byte[] buffer;
    public int bufferedCount;
    public BufferPool pool;
    @NonNull
    public final OutputStream out;

    public BufferedPoolOutputStream(@NonNull OutputStream outputStream, @NonNull BufferPool bufferPool) {
        this(outputStream, bufferPool, 65536);
    }

    /**
     * Writes only the filled part of the buffer and resets the count; an empty buffer causes no
     * write.
     */
    public final void flushBuffer() throws IOException {
        int i = this.bufferedCount;
        if (i > 0) {
            this.out.write(this.buffer, 0, i);
            this.bufferedCount = 0;
        }
    }

    public final void flushIfFull() throws IOException {
        if (this.bufferedCount == this.buffer.length) {
            flushBuffer();
        }
    }

    /**
     * Clearing the field makes repeated calls return the array to the pool only once.
     */
    public final void releaseBuffer() {
        byte[] bArr = this.buffer;
        if (bArr != null) {
            this.pool.put(bArr);
            this.buffer = null;
        }
    }

    /**
     * The wrapped stream closes even if flushing throws. The buffer returns to the pool only after
     * both steps finish.
     */
    @Override // java.io.OutputStream, java.io.Closeable, java.lang.AutoCloseable
    public void close() throws IOException {
        try {
            flush();
        } finally {
            this.out.close();
        }
        releaseBuffer();
    }

    @Override // java.io.OutputStream, java.io.Flushable
    public void flush() throws IOException {
        flushBuffer();
        this.out.flush();
    }

    @Override // java.io.OutputStream
    public void write(int i) throws IOException {
        this.buffer[this.bufferedCount] = (byte) i;
        this.bufferedCount++;
        flushIfFull();
    }

    @VisibleForTesting
    public BufferedPoolOutputStream(@NonNull OutputStream outputStream, BufferPool bufferPool, int i) {
        this.out = outputStream;
        this.pool = bufferPool;
        this.buffer = bufferPool.get(i, byte[].class);
    }

    @Override // java.io.OutputStream
    public void write(@NonNull byte[] bArr) throws IOException {
        write(bArr, 0, bArr.length);
    }

    /**
     * Copies in chunks that fit the free space and flushes each time the buffer fills. Example
     * with a 4-byte buffer holding 1 byte and a 6-byte write: 3 bytes fill the buffer and are
     * flushed, then the remaining 3 are copied in because they are shorter than the buffer. A
     * remainder at least as long as the buffer is written directly once the buffer is empty.
     */
    @Override // java.io.OutputStream
    public void write(@NonNull byte[] bArr, int i, int i2) throws IOException {
        int i3 = 0;
        do {
            int i4 = i2 - i3;
            int i5 = i + i3;
            if (this.bufferedCount == 0 && i4 >= this.buffer.length) {
                this.out.write(bArr, i5, i4);
                return;
            }
            int min = Math.min(i4, this.buffer.length - this.bufferedCount);
            System.arraycopy(bArr, i5, this.buffer, this.bufferedCount, min);
            this.bufferedCount += min;
            i3 += min;
            flushIfFull();
        } while (i3 < i2);
    }
}
