/*
 * Groups an optional error handler, a result mapper, a completion handler and a state value.
 */
package unnamed

interface ResultHandlers {
    val errorHandler: TriFunction<SelectInstance<*>, Any, Any, (Throwable) -> Unit>?
    val resultMapper: TriFunction<Any, Any, Any, Any>
    val completionHandler: TriFunction<Any, SelectInstance<*>, Any, Unit>
    val state: Any
}
