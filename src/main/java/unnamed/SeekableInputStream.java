package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream over a file that can jump to any offset: the encrypted and the plain
 * random-access streams the PDF and JPEG readers use.
 */
public abstract class SeekableInputStream extends InputStream {
    public abstract long getPosition();

    public abstract void seek(long position) throws IOException;
}
