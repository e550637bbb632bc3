/*
 * Groups a media manifest, a pin-set record and file count, size and quota figures into one value.
 */
package unnamed

data class FakePinCloudData(
    val mediaManifest: MediaManifest,
    val settingsRecord: PinSet,
    val fileCount: Int,
    val downloadSizeRequired: Long,
    val uploadedFileCount: Int,
    val fakePinQuota: Int,
)
