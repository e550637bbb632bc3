/*
 * Select clause holding a state object with its completion and optional error handlers, and with
 * resultMapper fixed to SelectHandlers.defaultHandler().
 */
package unnamed

import kotlin.jvm.functions.Function1

internal class SelectClause(
    override val state: Any,
    override val completionHandler: TriFunction<Any, SelectInstance<*>, Any, Unit>,
    override val errorHandler: TriFunction<SelectInstance<*>, Any, Any, Function1<Throwable, Unit>>? = null
) : BrowserSupportView {
    override val resultMapper: TriFunction<Any, Any, Any, Any> = SelectHandlers.defaultHandler()
}
