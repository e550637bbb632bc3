/*
 * Screen state that carries an origin string, printed under a fixed prefixed name.
 */
package unnamed

data class BackupAndSyncScreen(
    val from: String
) : ScreenState() {

    override fun toString(): String {
        return "PvScreenBackupAndSync(from=$from)"
    }
}
