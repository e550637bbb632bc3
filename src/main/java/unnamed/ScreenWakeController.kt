/*
 * Declares two no-argument callbacks, onComplete and onCancel, for implementers.
 */
package unnamed

interface ScreenWakeController {

    fun onComplete()

    fun onCancel()
}
