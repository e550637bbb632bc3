/*
 * Contract for moving a progress indicator forward by a given number of steps.
 */
package unnamed

interface ProgressStepper {
    fun advance(steps: Int)
}
