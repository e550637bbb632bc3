package unnamed

import android.annotation.SuppressLint
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import com.jakewharton.rxrelay2.PublishRelay
import java.io.File
import java.io.IOException

/**
 * The init subscription is never disposed, so it lives as long as this logger.
 */
@SuppressLint("CheckResult")
class RewriteMigrationLogger(
    private val fileLog: FileLogger
) {

    private val logSubject = PublishRelay.create<String>()

    /**
     * File writes happen on the io scheduler, so logError and logMessage never do file I/O on the
     * caller's thread.
     */
    init {
        logSubject.serialize()
            .subscribeOn(Schedulers2.io())
            .subscribe {
                fileLog(it)
            }
    }

    /**
     * Clear logs.
     * @param keepChunks If true, only clear the current log.
     * If false, clear all logs in the given [FileLogger].
     */
    @WorkerThread
    @Synchronized
    fun trimLogChunks(keepChunks: Boolean) {
        if (keepChunks) {
            fileLog.deleteCurrentLog()
        } else {
            fileLog.deleteAll()
        }
    }

    @WorkerThread
    @Synchronized
    private fun fileLog(logEntry: String) {
        fileLog.log(logEntry)
    }

    /**
     * Flush the current log to file, and then merge all logs to a single file.
     */
    @WorkerThread
    @Synchronized
    @Throws(IOException::class)
    fun finishLogFile(): File? {
        // Flush the log file before merging
        fileLog.flush()
        return fileLog.mergeLogs()
    }

    @AnyThread
    @Synchronized
    fun logError(message: String, exception: Throwable, logToFile: Boolean = true) {
        ErrorLogger.tag(TAG).error(exception, message)
        // A blank message or logToFile=false goes only to ErrorLogger. The message and its stack
        // trace are queued back to back while this lock is held.
        if (logToFile && message.isNotBlank()) {
            logSubject.accept("$TAG: $message")
            logSubject.accept("$TAG: ${exception.stackTraceToString()}")
        }
    }

    @AnyThread
    @Synchronized
    fun logMessage(message: String, logToFile: Boolean = true) {
        ErrorLogger.tag(TAG).log(message)
        if (logToFile && message.isNotBlank()) {
            logSubject.accept("$TAG: $message")
        }
    }

    companion object {
        private const val TAG = "RewriteMigrationLogger"
    }
}
