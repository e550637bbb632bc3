/*
 * Marks a completable that can be tied to a parent cancellable job.
 */
package unnamed

interface JobAttachable : CompletableBase {
    fun attachJob(parentJob: CancellableJob2);
}
