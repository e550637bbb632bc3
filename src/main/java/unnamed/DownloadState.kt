/*
 * Three states of a download: in progress, paused or finished.
 */
package unnamed

enum class DownloadState {
    DOWNLOADING,
    PAUSED,
    FINISHED
}
