/*
 * Switches a ScheduledThreadPoolExecutor to removing cancelled tasks from its queue. The setter is
 * looked up once by reflection, and the function returns false whenever the setter is unavailable.
 */
@file:JvmName("CancelPolicyHelper")

package unnamed

import java.lang.reflect.Method
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledThreadPoolExecutor

/**
 * Looked up once when the file loads. If the lookup throws, this is null and every later call
 * returns false.
 */
private val removeOnCancelMethod: Method? = try {
    ScheduledThreadPoolExecutor::class.java.getMethod("setRemoveOnCancelPolicy", Boolean::class.java)
} catch (e: Throwable) {
    null
}

// Turns on remove-on-cancel through reflection; returns whether that worked.
internal fun tryEnableRemoveOnCancel(executor: Executor) = try {
    // Any other executor type is left untouched and gives false.
    val scheduled = executor as? ScheduledThreadPoolExecutor
    if (scheduled == null) false
    else {
        val method = removeOnCancelMethod
        if (method == null) false
        else {
            method.invoke(scheduled, true)
            true
        }
    }
} catch (e: Throwable) {
    false
}
