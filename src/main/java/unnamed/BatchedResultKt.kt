/*
 * Helpers for query results tagged complete or partial. Two wrap a list with its state, one maps
 * items while keeping the tag, and two drop partial batches, one of them also unwrapping to the
 * plain list.
 */
package unnamed

import io.reactivex.Flowable
import io.reactivex.Observable

fun <T> List<T>.completeBatch() = BatchedQueryResult(this, CompletionState.COMPLETE)

fun <T> List<T>.partialBatch() = BatchedQueryResult(this, CompletionState.PARTIAL)

/**
 * The mapper runs on every item of every batch, partial ones included.
 */
fun <T, R> Observable<BatchedQueryResult<T>>.mapBatchedResults(mapper: (T) -> R): Observable<BatchedQueryResult<R>> =
        map { batchedResult -> BatchedQueryResult(batchedResult.resultItems.map(mapper), batchedResult.resultType) }

fun <T> Flowable<BatchedQueryResult<T>>.filterCompleteBatches(): Flowable<BatchedQueryResult<T>> =
        filter { it.resultType == CompletionState.COMPLETE }

fun <T> Observable<out BatchedQueryResult<T>>.completeBatchItems(): Observable<List<T>> =
        filter { it.resultType == CompletionState.COMPLETE }.map { it.resultItems }
