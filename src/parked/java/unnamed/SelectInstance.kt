/*
 * Contract for a select operation: its coroutine context, handles released on selection, clause
 * selection attempts and resumption with a result.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

interface SelectInstance<in R> {

    val context: CoroutineContext


    fun disposeOnSelect(disposableHandle: Releasable3)


    /**
     * Returns whether this clause with its result was selected.
     */
    fun trySelect(clauseObject: Any, result: Any?): Boolean


    fun resumeSelectWith(internalResult: Any?)
}
