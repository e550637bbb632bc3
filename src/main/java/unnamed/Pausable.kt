/*
 * Declares pause and resume callbacks for components that can be suspended.
 */
package unnamed

interface Pausable {
    fun onPause()
    fun onResume()
}
