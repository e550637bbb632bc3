/*
 * Parses a Bugsnag event from a JSON file on the first invoke and caches it. Later invokes return
 * the cached event until clear drops it, after which the file is read again. Calling loadEvent
 * directly always rereads the file and skips the cache.
 */
package unnamed

import com.bugsnag.android.c
import com.bugsnag.android.t
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream

internal class LazyEventLoader(
    private val eventFile: File,
    private val apiKey: String,
    private val logger: LogSink
) : () -> t {
    var cachedEvent: t? = null
        private set

    fun clear() {
        cachedEvent = null
    }

    override fun invoke(): t =
        cachedEvent ?: loadEvent().also { cachedEvent = it }

    fun loadEvent(): t {
        val bugsnagParser = c(logger)
        val eventBody = BufferedInputStream(FileInputStream(eventFile), 8192).use(JsonMapParser::deserialize)
        return t(bugsnagParser.i(eventBody, apiKey), logger)
    }
}
