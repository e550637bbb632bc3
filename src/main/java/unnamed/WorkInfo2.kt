package unnamed

import androidx.work.Data
import java.util.UUID

class WorkInfo2(
    private val id: UUID,
    private val workRequest: WorkerRequest<*>,
    private val attemptCounter: AttemptCounter
) : WorkStatus {

    override fun getId(): UUID {
        return id
    }

    override fun getOutputData(): Data {
        // Hands back the request's input data as the output.
        return workRequest.inputData
    }

    override fun getRunAttemptCount(): Int {
        // Reads the shared counter live, so it tracks the runner's retries.
        return attemptCounter.count()
    }

    override fun isComplete(): Boolean {
        // Never reports completion.
        return false
    }
}
