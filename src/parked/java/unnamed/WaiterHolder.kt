/*
 * Wraps one Waiter and prints it as WaiterEB with that waiter inside.
 */
package unnamed

class WaiterHolder(val waiter: Waiter) {
    override fun toString(): String {
        return "WaiterEB($waiter)"
    }
}
