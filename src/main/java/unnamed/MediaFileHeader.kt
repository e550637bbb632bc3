/*
 * Bundles one media file's id, backup state, import time, trash flag and vault type.
 */
package unnamed

data class MediaFileHeader(
    val id: String,
    val backupState: BackupState,
    val importedAt: Long,
    val isInTrash: Boolean,
    val vaultType: DecoyMode
)
