/*
 * Holds a file with an integer priority; as a data class, instances compare by value.
 */
package unnamed

import java.io.File

data class KeyStorageFile(
    val file: File,
    val priority: Int,
)
