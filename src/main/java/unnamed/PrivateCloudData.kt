/*
 * Bundles media and account manifests with file counts and byte sizes into one immutable value.
 */
package unnamed

data class PrivateCloudData(
    val mediaManifest: MediaManifest,
    val accountManifest: AccountManager2,
    val totalFileCount: Int,
    val downloadsRequiredSize: Long,
    val spaceSavedBytes: Long,
    val uploadedFileCount: Int,
)
