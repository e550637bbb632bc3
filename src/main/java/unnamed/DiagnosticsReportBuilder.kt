/*
 * Assembles a plain-text support diagnostics report from one ticket data object. buildReport walks
 * the account, device, quota, real vault backup, decoy vault backup and attachment data in a fixed
 * order. It writes each block between the appendSection and appendSectionEnd markers into a single
 * StringBuilder. Values first pass through small formatters for versions, numbers, file counts
 * with byte sizes, sync states and dates. One of three line writers then adds them at top level,
 * as a bullet, or as a deeper bullet. The buffer is a field that buildReport appends to without
 * clearing, so a second call on the same instance returns both reports joined.
 */
package unnamed

import com.galtetor.core.utilities.FileUtils
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DiagnosticsReportBuilder(val ticketData: ZendeskTicketData) {
    /**
     * Shared output buffer: every append helper writes here, and buildReport returns its whole
     * contents.
     */
    private val report = StringBuilder()

    /**
     * Writes the opening marker, the title and a dash rule; appendSectionEnd writes the closing
     * marker plus a blank line that separates sections.
     */
    private fun appendSection(title: String) {
        report.append(">>>>>>>>>>>>>>>>>>>>>>>>>").appendLine()
        report.appendLine(title)
        report.append("—————————-").appendLine()
    }

    private fun appendSectionEnd() {
        report.append("<<<<<<<<<<<<<<<<<<<<<<<<<").appendLine().appendLine()
    }

    /**
     * A versionCode of -1 marks an unknown version and prints "N/A". Otherwise the name is added
     * in parentheses when present: code 512 with name "3.1" gives "512 (3.1)", and with no name
     * just "512".
     */
    private fun formatAppVersion(appVersion: AppVersion): String =
        when (appVersion.versionCode) {
            -1 -> "N/A"
            else -> appVersion.versionName?.let { "${appVersion.versionCode} ($it)" } ?: "${appVersion.versionCode}"
        }

    private fun yesNo(value: Boolean) = if (value) "yes" else "no"

    /**
     * Gives the grouped file count followed by the possible and actual space used in parentheses,
     * both sized through FileUtils.formatBytes.
     */
    private fun formatFileStats(fileStats: FilesStats) =
        formatNumber(fileStats.count) +
                " (${FileUtils.formatBytes(fileStats.spaceUsedPossible)} possible, ${FileUtils.formatBytes(fileStats.spaceUsedActual)} actual)"

    /**
     * Any exception from the formatter becomes null, which the elvis turns into the plain integer
     * text; normally 12345 comes out as "12,345".
     */
    private fun formatNumber(value: Int) =
        try {
            NUMBER_FORMAT.format(value)
        } catch (e: Throwable) {
            null
        } ?: "$value"

    /**
     * The when is exhaustive over AppSyncState. BACKED_UP adds the timestamp only when lastUpdate
     * is positive, so 0 gives plain "Backed up". The Long is passed straight to DateFormat.format,
     * which treats a Number as epoch milliseconds.
     */
    private fun syncStateText(appSyncState: AppSyncState, lastUpdate: Long) =
        when (appSyncState) {
            AppSyncState.INITIALIZING -> "Initializing"
            AppSyncState.IN_PROGRESS -> "Backup in progress"
            AppSyncState.PAUSED -> "Backup is paused"
            AppSyncState.FULL -> "Backup storage is full"
            AppSyncState.OFF -> "Backup is off"
            AppSyncState.BACKED_UP -> "Backed up${if (lastUpdate > 0) " as of ${DATE_FORMAT.format(lastUpdate)}" else ""}"
        }

    /**
     * Section order here is the order of the output; each with block scopes property access to one
     * data object.
     */
    fun buildReport(): String {

        appendSection("Account Information")
        with(ticketData.accountData) {
            appendLine("Account type", accountType.planLabel())
            appendLine("Account state", accountState.accountStateLabel())
            appendLine("Tracking ID", trackingId)
            appendLine("App ID", appId)
            appendLine("Rewrite status", rewriteStatus.lowerCaseLabel())
            appendLine("Is rewrite user", yesNo(rewriteStatus.isRewrite))
            // A missing retention experiment prints "none" instead of the generic N/A that
            // appendLine would use.
            appendLine("Retention value", retentionExperiment ?: "none")
            // joinDate is taken as epoch milliseconds and wrapped in a Date before formatting.
            appendLine("Join date", DATE_FORMAT.format(Date(joinDate)))
            appendLine("Account age in days", accountAge)
            appendLine("Number of app launches", appLaunches)
            appendLine("Number of verified emails", verifiedEmails)
            appendLine("Number of unverified emails", unverifiedEmails)
        }
        appendSectionEnd()

        appendSection("Device Information")
        with(ticketData.deviceData) {
            appendLine("Operating system", operatingSystem)
            appendLine("Device model", deviceModel)
            appendLine("OS version", this.osVersion)
            appendLine("Language", language)
            appendLine("Device ID", deviceId)
            appendLine("First version used on device", formatAppVersion(firstVersion))
            appendLine("Current app version", formatAppVersion(currentVersion))
            appendLine("Previous app version", formatAppVersion(previousVersion))

            // The total comes first, with files and other as indented bullets beneath it, then
            // free space back at top level.
            appendLine("Disk space used by Lockbox", FileUtils.formatBytes(diskUsage.total))
            appendDetail("Files", FileUtils.formatBytes(diskUsage.files))
            appendDetail("Other", FileUtils.formatBytes(diskUsage.other))
            appendLine("Free disk space", FileUtils.formatBytes(diskUsage.freeSpace))

            // A null lastCrash makes let return null, which appendLine prints as "N/A".
            appendLine("Last crash", lastCrash?.let { DATE_FORMAT.format(it) })
        }
        appendSectionEnd()

        appendSection("Quota Information")
        with(ticketData.quotaData) {
            appendLine("Quota size for account type", formatNumber(quotaSize))
            appendLine("Quota remaining", formatNumber(quotaRemaining))
            appendLine("Used quota", formatNumber(usedQuota))
            // Vault headings are written as bare bullets with no value; their four stats use the
            // deeper sub-detail indent.
            report.append(" • Real vault:").appendLine()
            with(realVault) {
                appendSubDetail("Total", formatFileStats(total))
                appendSubDetail("Backed up", formatFileStats(backedUp))
                appendSubDetail("Local only", formatFileStats(localOnly))
                appendSubDetail("Trash", formatFileStats(trash))
            }
            report.append(" • Decoy vault:").appendLine()
            with(decoyVault) {
                appendSubDetail("Total", formatFileStats(total))
                appendSubDetail("Backed up", formatFileStats(backedUp))
                appendSubDetail("Local only", formatFileStats(localOnly))
                appendSubDetail("Trash", formatFileStats(trash))
            }
        }
        appendSectionEnd()

        appendSection("Real Vault Backup Information")
        with(ticketData.realVaultData) {
            // The real vault data is read through getter methods while the decoy data below uses
            // properties; both sections end with the same vault stats block.
            appendLine("Sync state", syncStateText(getAppSyncState(), getSyncLastUpdate()))
            appendLine("Sync enabled on account", yesNo(isSyncEnabled()))
            appendLine("Can only sync over WiFi", yesNo(isSyncOverWiFiOnly()))
            appendLine("Space saver enabled", yesNo(isSpaceSaverEnabled()))
            appendVaultStats(getVaultStats())
        }
        appendSectionEnd()

        appendSection("Decoy Vault Backup Information")
        with(ticketData.decoyVaultData) {
            appendLine("Decoy pin enabled", yesNo(decoyPinEnabled))
            appendLine("Sync enabled on account", yesNo(syncEnabled))
            appendLine("Can only sync over WiFi", yesNo(syncOverWiFiOnly))
            appendVaultStats(vaultStats)
        }
        appendSectionEnd()

        appendSection("Attachments")
        // Writes one line per attachment entry, in the collection's iteration order, using the key
        // as the title.
        with(ticketData.attachments) {
            entries.forEach {
                appendLine(it.key, it.value)
            }
        }
        appendSectionEnd()

        return report.toString()
    }

    /**
     * appendDetail and appendSubDetail differ only in indent. Unlike appendLine, they do not
     * substitute N/A, so a null value appends the text "null".
     */
    private fun appendDetail(title: String, value: Any?) {
        report.append(" • ").append(title).append(": ").append(value).appendLine()
    }

    private fun appendSubDetail(title: String, value: Any?) {
        report.append("   • ").append(title).append(": ").append(value).appendLine()
    }

    /**
     * A null value is replaced with "N/A", so every top-level line keeps the "title: value" shape.
     */
    private fun appendLine(title: String, value: Any?) {
        report.append(title).append(": ").append(value ?: "N/A").appendLine()
    }

    /**
     * Prints the album count and the file total, then four categories, each broken into photos,
     * videos, GIFs and other.
     */
    private fun appendVaultStats(vaultStats: VaultStats) {
        appendLine("Number of albums", vaultStats.albumsCount)
        appendLine("Number of files", formatFileStats(vaultStats.filesTotal))
        appendVaultTypeStats("Backed up (protected)", vaultStats.backedUp)
        appendVaultTypeStats("Local only (unprotected)", vaultStats.localOnly)
        appendVaultTypeStats("Trash", vaultStats.trash)
        appendVaultTypeStats("Space saved", vaultStats.spaceSaved)
    }

    private fun appendVaultTypeStats(title: String, vaultStatsByType: StorageSize) {
        appendDetail(title, formatFileStats(vaultStatsByType.total))
        appendSubDetail("Photos", formatFileStats(vaultStatsByType.photos))
        appendSubDetail("Videos", formatFileStats(vaultStatsByType.videos))
        appendSubDetail("GIFs", formatFileStats(vaultStatsByType.gifs))
        appendSubDetail("Other", formatFileStats(vaultStatsByType.other))
    }

    companion object {
        /**
         * The US locale keeps digits and the pattern fixed whatever the device language. The
         * output is date, 'T', time, then a numeric zone offset such as +0000.
         */
        private val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
        private val NUMBER_FORMAT = NumberFormat.getNumberInstance(Locale.US)
    }
}
