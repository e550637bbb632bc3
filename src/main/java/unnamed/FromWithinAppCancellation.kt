/*
 * A single shared named item whose name is the fixed text "from within app".
 */
package unnamed

object FromWithinAppCancellation : NamedItem("from within app")
