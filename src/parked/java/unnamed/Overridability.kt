/*
 * Decides whether one declaration may override another; AcceptAll permits every pair.
 */
package unnamed

interface Overridability {
    fun canOverride(what: DeclarationDescriptor2, from: DeclarationDescriptor2): Boolean

    object AcceptAll : Overridability {
        override fun canOverride(what: DeclarationDescriptor2, from: DeclarationDescriptor2) = true
    }
}
