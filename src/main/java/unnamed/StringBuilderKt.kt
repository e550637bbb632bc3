/*
 * Appends each given string in order and returns the same builder for chaining.
 */
package unnamed

fun StringBuilder.appendAll(vararg value: String): StringBuilder {
    for (r in value) {
        append(r)
    }
    return this
}
