/*
 * A promise backed by a deferred coroutine, attached to an optional parent. Values and failures
 * are stored as its completion state.
 */
package unnamed

class DeferredCompletable<T>(parent: CompletableBase?) :
  DeferredCoroutine(true),
  AsyncPromise<T>
{
  init {
    attachToParent(parent)
  }

  @Suppress("UNCHECKED_CAST")
  override suspend fun loadValueSuspend(): T {
    return awaitResult() as T
  }

  override fun isDirect(): Boolean = true

  @Suppress("UNCHECKED_CAST")
  override fun currentValue(): T {
    return getCompletedState() as T
  }

  override fun tryResumeWithException(exception: Throwable): Boolean {
    // The exception is wrapped in HandledFailure, so it is stored apart from an ordinary value.
    return completeWithState(HandledFailure(exception))
  }

  override fun tryResume(value: T): Boolean {
    return completeWithState(value)
  }
}
