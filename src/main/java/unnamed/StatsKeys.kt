/*
 * Top-level string keys named for a download total and a was-ss-enabled value.
 */
package unnamed

val downloadTotalKey = "download-total"
val wasSsEnabledKey = "was-ss-enabled"
