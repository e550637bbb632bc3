/*
 * Builds a one-line file transfer message from the source path, the destination path and the
 * reason.
 */
@file:JvmName("FileTransferMessages")

package unnamed

import java.io.File

fun describe(
  sourceFile: File,
  destFile: File?,
  reason: String?
): String {
  return formatPaths(sourceFile, destFile, reason)
}

fun formatPaths(
  sourceFile: File,
  destFile: File?,
  reason: String?
): String {
  val sb = StringBuilder(sourceFile.toString())
  if (destFile != null) {
    sb.append(" -> $destFile")
  }
  // For example, source a, destination b and reason busy give "a -> b: busy".
  if (reason != null) {
    sb.append(": $reason")
  }
  return sb.toString()
}
