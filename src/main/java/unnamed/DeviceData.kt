/*
 * An immutable record of a device's system, model, language, id, three app versions, disk usage
 * and optional last-crash time.
 */
package unnamed

data class DeviceData(
        val operatingSystem: String,

        val deviceModel: String,

        val osVersion: String,

        val language: String,

        val deviceId: String,

        val firstVersion: AppVersion,

        val currentVersion: AppVersion,

        val previousVersion: AppVersion,

        val diskUsage: DiskUsage,

        val lastCrash: Long?
)
