/*
 * Declares a singleton object that has no members.
 */
package unnamed

object Defaults {

}
