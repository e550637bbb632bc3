/*
 * Exposes a background work item's id, output data, attempt count and completion.
 */
package unnamed

import androidx.work.Data
import java.util.UUID

interface WorkStatus {
    val outputData: Data
    val runAttemptCount: Int
    val id: UUID
    val isComplete: Boolean
}
