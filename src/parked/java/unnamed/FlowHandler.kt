/*
 * Base for handlers that report whether they accept a flow and turn an accepted flow into an array
 * of tasks.
 */
package unnamed

abstract class FlowHandler<F> {
    abstract fun createTasks(flow: F): Array<FlowTask<Unit>>
    abstract fun accepts(flow: F): Boolean
}
