package unnamed

import java.util.concurrent.CancellationException

/**
 * A [CompletableBase] that provides the [CancellationException] of its cancellation.
 */
public interface CancellableJob2 : CompletableBase {
    /**
     * Returns the [CancellationException] of this job's cancellation.
     */
    public fun getCancellationException(): CancellationException
}
