/*
 * An Error that carries its own message and a required cause.
 */
package unnamed

class WrappedError(message: String, cause: Throwable) : Error(message, cause)
