/*
 * Shortcuts on WorkLauncher for starting work with no extra runtime data and for stopping it with
 * either a caller-given or a fixed reason code.
 */
package unnamed

import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkLauncher

fun WorkLauncher.startWithoutExtras(workSpecId: StartStopToken) = startWork(workSpecId, null)

fun WorkLauncher.stopWithUnknownReason(
    workSpecId: StartStopToken
) = stopWork(workSpecId, -512)

fun WorkLauncher.stopWithReason(
    workSpecId: StartStopToken,
    reason: Int
) = stopWork(workSpecId, reason)
