/*
 * Looks up strings by integer resource id, with hasString available to check before calling
 * getString or formatString.
 */
package unnamed

interface ResourceStrings {
    fun formatString(id: Int): String
    fun hasString(id: Int): Boolean
    fun getString(id: Int): String
}
