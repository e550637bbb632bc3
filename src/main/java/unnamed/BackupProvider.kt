/*
 * Enumerates backup providers, with UNKNOWN besides the single named one.
 */
package unnamed

enum class BackupProvider {
    UNKNOWN,
    BACKBLAZE
}
