// Stand-in for the Radaee PDF SDK's PDFFileStream (not served): a read-only stream over a file.
package com.radaee.util;

import com.radaee.pdf.Document;

import java.io.IOException;
import java.io.RandomAccessFile;

public class PDFFileStream implements Document.PDFStream {
    private RandomAccessFile file;

    public boolean open(String path) {
        try {
            file = new RandomAccessFile(path, "r");
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void close() {
        try {
            if (file != null) file.close();
        } catch (IOException ignored) {
        }
        file = null;
    }

    @Override
    public boolean writeable() {
        return false;
    }

    @Override
    public int get_size() {
        try {
            return file == null ? 0 : (int) file.length();
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    public int read(byte[] data) {
        try {
            int read = file == null ? -1 : file.read(data);
            return Math.max(read, 0);
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    public int write(byte[] data) {
        return 0;
    }

    @Override
    public void seek(int pos) {
        try {
            if (file != null) file.seek(pos);
        } catch (IOException ignored) {
        }
    }

    @Override
    public int tell() {
        try {
            return file == null ? 0 : (int) file.getFilePointer();
        } catch (IOException e) {
            return 0;
        }
    }
}
