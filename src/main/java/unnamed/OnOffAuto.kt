/*
 * A three-way setting: forced on, forced off or automatic.
 */
package unnamed

enum class OnOffAuto {
    ON, OFF, AUTO
}
