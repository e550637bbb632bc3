package unnamed

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Future
import java.util.concurrent.FutureTask

/** Runs blocks on the main thread. */
object UiHandler {

    private val handler = Handler(Looper.getMainLooper())

    /** Posts [block] to the main thread, or runs it at once when [immediate]. */
    @JvmStatic @JvmOverloads fun post(block: Runnable, immediate: Boolean = false) {
        if (immediate) block.run() else handler.post(block)
    }

    @JvmStatic fun postDelayed(block: Runnable, delayMillis: Long) {
        handler.postDelayed(block, delayMillis)
    }

    /** Runs [block] on the main thread after [delayMillis]; cancelling the future keeps it from running. */
    @JvmStatic fun runDelayed(block: Runnable, delayMillis: Long): Future<*> =
        FutureTask(block, Unit).also { handler.postDelayed(it, delayMillis) }
}
