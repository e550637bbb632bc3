/*
 * Reads JPEG marker bytes near the current stream position to find an end-of-image marker. The
 * constructor opens files the account store recognizes through a key-based stream and others as
 * plain read-only files; findEndMarker then calls readMarker repeatedly, and close releases the
 * stream.
 */
package com.galtetor.core.io.jfif;

import com.galtetor.app.App;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import unnamed.RandomAccessFileStream;
import unnamed.SeekableInputStream;
import unnamed.StreamCloser;
import unnamed.StreamFactory;

public class JFIFReader implements Closeable {

    public final SeekableInputStream source;
    public final byte[] markerBuffer = new byte[2];
    public boolean closed = false;

    public JFIFReader(File file) throws IOException {
        if (App.getSession().createAccountStore().isGaltetorFile(file)) {
            this.source = StreamFactory.Companion.openRandomAccess(file, App.getKey());
        } else {
            this.source = new RandomAccessFileStream(new RandomAccessFile(file, "r"));
        }
    }

    public int findEndMarker() throws IOException, IllegalArgumentException {
        // Each attempt seeks back by i from where the previous read left the stream; the first
        // marker found ends the search.
        for (int i = 0; i < 10; i++) {
            int endMarker = readMarker(i);
            if (endMarker != -1) {
                return endMarker;
            }
        }

        throw new IllegalArgumentException("No end of image marker available!");
    }

    public final int readMarker(int offset) throws IOException {
        source.seek(source.getPosition() - offset);

        int read = source.read(markerBuffer);

        if (read < 0) {
            return -1;
        }

        // A marker is 0xFF followed by its code, so bytes FF D9 return 0xD9 (217); end of stream
        // and a non-0xFF first byte both give -1.
        if ((0xFF & markerBuffer[0]) != 255) {
            return -1;
        }

        return 0xFF & markerBuffer[1];
    }

    @Override
    public void close() {
        StreamCloser.closeQuietly(source);
    }

    public static class JFIFMarkerException extends Exception {
    }
}
