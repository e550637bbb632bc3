/*
 * Counter that always reports the fixed constructor value; increment leaves it unchanged.
 */
package unnamed

class TaskModeSource(private val taskMode: Int) : Counter {
    override fun getCount(): Int = taskMode

    override fun increment() {
        // Do Nothing
    }
}
