/*
 * Measures the root prefix of a path string so that File.isRooted reports whether a path has one.
 */
package unnamed

import java.io.File

private fun String.getRootLength(): Int {
    val separator = File.separatorChar

    val level = this.indexOf(separator)

    if (level == 0) {
        // With '/' as separator, a double separator is read as a server and share prefix:
        // "//srv/share/x" gives 12, while "//srv" gives only 1.
        if (length > 1 && this[1] == separator) {
            val remainder = this.indexOf(separator, 2)

            if (remainder < 0) {
                return 1
            }

            val remainder1 = this.indexOf(separator, remainder + 1)

            if (remainder1 < 0) {
                return this.length
            }

            return remainder1 + 1
        }

        return 1
    }

    // A drive-style path such as "C:/x" gives 3; a bare "C:" counts whole through the last branch.
    if (level > 0 && this[level - 1] == ':') {
        return level + 1
    }

    return if (level == -1 && this.contains(':')) {
        this.length
    } else 0

}

fun File.isRooted() = path.getRootLength() > 0
