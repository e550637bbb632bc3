/*
 * Declares a sealed interface extending Marker2, with no members of its own.
 */
package unnamed

sealed interface ChatDocumentSchema : Marker2
