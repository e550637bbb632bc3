/*
 * Screen state holding an optional image file and the lock input type.
 */
package unnamed

import java.io.File

data class PvScreenCustomImageLockStyle(
    val imageFile: File?,
    val inputMethod: LockType
) : PvScreenState()
