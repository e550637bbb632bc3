/*
 * Reports the status of one run that WorkerRunner drives: a fixed id, the request's input data as
 * output, and an attempt count read live.
 */
package unnamed

import androidx.work.Data
import java.util.UUID

class WorkInfo2(
    override val id: UUID,
    private val workRequest: WorkerRequest<*>,
    private val attemptCounter: AttemptCounter
) : WorkStatus {

    override val outputData: Data get() {
        return workRequest.inputData
    }

    override val runAttemptCount: Int get() {
        return attemptCounter.count
    }

    override val isComplete: Boolean get() {
        return false
    }
}
