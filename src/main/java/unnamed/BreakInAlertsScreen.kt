/*
 * Screen state that carries its origin value; toString reports it as PvScreenBreakInAlerts.
 */
package unnamed

data class BreakInAlertsScreen(val from: String): ScreenState() {
    override fun toString(): String = "PvScreenBreakInAlerts(from=$from)"
}
