/*
 * Supplies a scope owner whose context is always EmptyCoroutineContext, so it carries no job or
 * dispatcher.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

internal object EmptyCoroutineScope: CoroutineScopeOwner {

  override val coroutineContext: CoroutineContext
    get() = EmptyCoroutineContext

}
