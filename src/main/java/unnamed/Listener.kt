/*
 * A callback interface with one argument-less action.
 */
package unnamed

interface Listener {
    fun onAction()
}
