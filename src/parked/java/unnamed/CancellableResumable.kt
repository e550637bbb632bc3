/*
 * Extends Resumable with cancellation: state checks, resume variants that take a cancellation
 * callback, and cancel with an optional cause. tryResume and tryResumeWithException return Any?,
 * and completeResume takes an Any token.
 */
package unnamed

public interface CancellableResumable<in T> : Resumable<T> {
  public val isActive: kotlin.Boolean

  public fun completeResume(token: kotlin.Any): kotlin.Unit

  public fun isCancelled(): kotlin.Boolean

  public fun resume(value: T, onCancellation: ((kotlin.Throwable) -> kotlin.Unit)?): kotlin.Unit

  public fun tryResume(value: T, idempotent: kotlin.Any?, onCancellation: ((kotlin.Throwable) -> kotlin.Unit)?): kotlin.Any?

  public fun invokeOnCancellation(handler: (kotlin.Throwable) -> kotlin.Unit): kotlin.Unit

  public fun cancel(cause: kotlin.Throwable? = null): kotlin.Boolean

  public fun TaskDispatcher.completeResumeUndispatched(value: T): kotlin.Unit

  public fun tryResumeWithException(exception: kotlin.Throwable): kotlin.Any?
}
