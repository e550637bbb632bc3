/*
 * An output stream that discards every byte written to it.
 */
package unnamed

import java.io.OutputStream

class NullOutputStream : OutputStream() {
    override fun write(b: Int) {
    }
}
