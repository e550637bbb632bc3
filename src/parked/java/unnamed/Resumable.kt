/*
 * ValueProvider2 that can be resumed with a value or an exception, reporting success as a Boolean.
 */
package unnamed

interface Resumable<T> : ValueProvider2<T> {
    fun tryResumeWithException(exception: Throwable): Boolean
    fun tryResume(value: T): Boolean
}
