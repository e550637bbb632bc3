package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Writes a whole stream into a file (and the folders it lies in), replacing what the file held. */
public final class StreamFileWriter {

    private StreamFileWriter() {
    }

    public static boolean write(File file, InputStream in) throws IOException {
        File folder = file.getParentFile();
        if (folder != null) folder.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            StreamCloser.copy(in, out);
        }
        return true;
    }
}
