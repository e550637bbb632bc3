/*
 * A single prompt object that passes the priority 10 to its Prioritized base.
 */
package unnamed

data object PvPromptActivateCalculatorIcon : Prioritized(10)
