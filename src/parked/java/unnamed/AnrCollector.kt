/*
 * Adds the system's short error message for this process to an ANR event, waiting until the system
 * reports that error state. scheduleAnrReport posts a task on a dedicated handler thread. Each run
 * gets the error state from getCurrentErrorState, which resolves the activity manager and passes
 * it, with the current pid, to findErrorState. When a state is found, applyAnrMessage runs and
 * client.M is called with the event; otherwise the task re-posts itself.
 */
package unnamed

import android.app.ActivityManager
import android.app.ActivityManager.ProcessErrorStateInfo
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import androidx.annotation.VisibleForTesting
import com.bugsnag.android.d
import com.bugsnag.android.t
import java.util.concurrent.atomic.AtomicInteger

/**
 * Attempts to extract additional information from the current application error state
 * to provide useful context for ANR errors
 */
class AnrCollector {

    companion object

    /**
     * Started at construction; every scheduled report shares this thread's looper.
     */
    private val anrThread = HandlerThread("bugsnag-anr-collector").apply { start() }

    fun applyAnrMessage(event: t, anrState: ProcessErrorStateInfo) {
        val message = anrState.shortMsg
        if (event.f().isNotEmpty()) {
            // Every occurrence of "ANR" is removed, so "ANR in app" becomes " in app". When f() is
            // empty, the event is left unchanged.
            event.f().first().h(if ("ANR" in message) message.replace("ANR", "") else message)
        }
    }

    @VisibleForTesting
    fun findErrorState(am: ActivityManager?, pid: Int): ProcessErrorStateInfo? {
        return try {
            // A null manager gives null. Any RuntimeException from the query is also treated as no
            // error state.
            am?.processesInErrorState?.firstOrNull { it.pid == pid }
        } catch (ignored: RuntimeException) {
            null
        }
    }

    fun getCurrentErrorState(ctx: Context): ProcessErrorStateInfo? {
        val am = try {
            ctx.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        } catch (ignored: Throwable) {
            null
        }
        return findErrorState(am, android.os.Process.myPid())
    }

    fun scheduleAnrReport(client: d, event: t) {
        val handler = Handler(anrThread.looper)
        // Counts retries across the re-posts of the same Runnable.
        val retryCount = AtomicInteger()

        // retry up to 300 times (for a total of 30 seconds) before sending an ANR
        handler.post(object : Runnable {
            override fun run() {
                val errorState = getCurrentErrorState(client.i)

                when {
                    errorState != null -> {
                        applyAnrMessage(event, errorState)
                        client.M(event, null)
                    }
                    // Counts 0 through 299 re-post, so there is one immediate run plus up to 300
                    // runs 100 ms apart, about 30 seconds, before giving up.
                    retryCount.getAndIncrement() < 300 -> handler.postDelayed(this, 100)
                    else -> {
                        // still no error state: give up without notifying
                    }
                }
            }
        })
    }

}
