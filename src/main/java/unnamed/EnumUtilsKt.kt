/*
 * Extension giving any enum constant's name in lowercase, e.g. FOO_BAR becomes foo_bar.
 */
package unnamed

fun <T : Enum<*>> T.toLowerCaseName(): String {
    return name.lowercase()
}
