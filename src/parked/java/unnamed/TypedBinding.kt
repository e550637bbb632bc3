/*
 * Marker interface that extends Binding and declares no members of its own.
 */
package unnamed

interface TypedBinding : Binding
