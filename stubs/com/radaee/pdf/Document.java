// Stand-in for the Radaee PDF SDK's Document (a PDF renderer, not served). It reads the whole
// stream it is given, accepts it when it starts with the PDF header and takes the page size from
// the first MediaBox; it parses nothing else.
package com.radaee.pdf;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Document {
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");

    /** Random access to the document's bytes; the SDK reads through it. */
    public interface PDFStream {
        boolean writeable();

        int get_size();

        int read(byte[] data);

        int write(byte[] data);

        void seek(int pos);

        int tell();
    }

    /** US Letter in points, for a file that names no MediaBox. */
    private float pageWidth = 612;
    private float pageHeight = 792;

    /** Returns 0 when the stream holds a PDF, -1 when it can't be read, -3 when it is no PDF. */
    public int OpenStream(PDFStream stream, String password) {
        int size = stream.get_size();
        byte[] data = new byte[size];
        stream.seek(0);
        int total = 0;
        while (total < size) {
            byte[] chunk = new byte[size - total];
            int read = stream.read(chunk);
            if (read <= 0) break;
            System.arraycopy(chunk, 0, data, total, read);
            total += read;
        }
        if (total < size) return -1;
        String text = new String(data, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) return -3;
        Matcher box = MEDIA_BOX.matcher(text);
        if (box.find()) {
            pageWidth = Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1));
            pageHeight = Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2));
        }
        return 0;
    }

    public float GetPageWidth(int pageno) {
        return pageWidth;
    }

    public float GetPageHeight(int pageno) {
        return pageHeight;
    }

    public Page GetPage(int pageno) {
        return new Page(pageWidth, pageHeight);
    }

    public void Close() {
    }
}
