/*
 * Buffers timestamped lines and appends them to chunk files named by creation time in
 * milliseconds, in a per-name folder under the app's files directory. log flushes once the buffer
 * reaches logBufferSize. flush writes the buffer to the current chunk. rotateIfNeeded then starts
 * a new chunk once the current one exceeds maxLogChunkSize, and trimOldLogs deletes the oldest
 * chunk when all chunks together exceed maxLogSize. mergeLogs joins the chunks in time order into
 * logName.log, which listing and trimming skip.
 */
package unnamed

import android.content.Context
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Handles logs into local files. They can be merged and deleted at a later point.
 */
open class FileLogger(
  private val context: Context,
  logName: String,
  private val maxLogChunkSize: Long,
  private val maxLogSize: Long,
  private val logBufferSize: Int
) {

  private val logDirName = "$logName-logs"
  private val logFileName = "$logName.log"
  /**
   * Null until getCurrentFile first runs. The file appears on disk only at the first write.
   */
  private var currentFile: File? = null
  private val buffer = mutableListOf<String>()
  private val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.getDefault())

  @Synchronized
  fun log(logEntry: String) {
    val timestamp = dateFormat.format(Date())
    buffer.add("$timestamp: $logEntry")
    if (buffer.size >= logBufferSize) {
      flush()
    }
  }

  @Synchronized
  fun deleteAll() {
    getLogDir().let {
      it.deleteRecursively()
    }
  }

  @Synchronized
  fun deleteCurrentLog() {
    this.getLogDir().let { dir ->
      val file = File(dir, this.logFileName)
      if (file.exists()) file.delete()
    }
  }

  @Synchronized
  fun flush() {
    runCatching {
      FileWriter(getCurrentFile(), true).use { writer ->
        buffer.forEach { line -> writer.append(line).append('\n') }
      }
      // The buffer is cleared only after a successful write, so the lines stay for the next flush
      // if writing fails.
      buffer.clear()
    }
    rotateIfNeeded()
  }

  private fun listLogFiles(): List<File> {
    // Only the merged file is left out. Every other name must parse as a number for the
    // comparator, which sorts oldest first.
    return getLogDir().listFiles { file -> file.name != logFileName }
      ?.sortedWith(LogFileComparator()) ?: emptyList()
  }

  fun getCurrentFile(): File {
    val dir = getLogDir()

    if (this.currentFile == null) {
      val file = File(dir, "${System.currentTimeMillis()}.log")

      currentFile = file

      // Delete old files that went over quota
      trimOldLogs()
    }

    return currentFile!!
  }

  @Synchronized
  @Throws(IOException::class)
  fun mergeLogs(): File? {
    val merged = File(getLogDir(), logFileName)
    val filesToMerge = listLogFiles()

    if (filesToMerge.isEmpty()) return null

    // Deleting first makes the append-mode writer below start from an empty file.
    if (merged.exists()) merged.delete()

    FileWriter(merged, true).use { writer ->
      filesToMerge.forEach { file ->
        if (file.name != logFileName) {
          FileReader(file).use { reader ->
            reader.readLines().forEach { line ->
              writer.append(line).append('\n')
            }
          }
        }
      }
    }

    return merged
  }

  fun getLogDir(): File {
    val dir = File(context.filesDir, logDirName)
    if (!dir.exists()) dir.mkdirs()
    return dir
  }

  private fun rotateIfNeeded() {
    runCatching {
      currentFile?.apply {
        if (this.length() > maxLogChunkSize) {
          val dir = getLogDir()
          currentFile = File(dir, "${System.currentTimeMillis()}.log")
        }
      }
    }

    trimOldLogs()
  }

  private fun trimOldLogs() {
    runCatching {
      val files = listLogFiles()
      val totalLogsSize = files.sumOf { it.length().toDouble() }

      if (totalLogsSize.toLong() > maxLogSize)
        // Only the oldest file is deleted per call, so the total can stay above maxLogSize until
        // later flushes trim more.
        files.firstOrNull()?.delete()
    }
  }

  class LogFileComparator : Comparator<File> {
    override fun compare(file1: File, file2: File): Int {
      // Example: 20.log sorts before 100.log, because names are compared as numbers, not as text.
      val ts1 = file1.nameWithoutExtension.toLong()
      val ts2 = file2.nameWithoutExtension.toLong()
      return compareValues(ts1, ts2)
    }
  }
}
