/*
 * Three reporting levels with lowercase descriptions and checks for ignore and warn.
 */
package unnamed

enum class ReportLevel(val description: String) {
    IGNORE("ignore"),
    WARN("warn"),
    STRICT("strict");

    val isIgnore get() = this == IGNORE
    val isWarning get() = this == WARN

    companion object
}
