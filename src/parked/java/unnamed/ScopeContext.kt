/*
 * Marker interface that adds no members of its own to Binding.
 */
package unnamed

interface ScopeContext : Binding
