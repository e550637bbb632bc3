/*
 * Abstract Listener3 subtype whose subclasses supply one parameterless execute action.
 */
package unnamed

abstract class ExecutableBase : Listener3() {

    abstract fun execute()
}
