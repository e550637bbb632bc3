/*
 * Declares no members of its own; it only gives ResultHandlers another type name.
 */
package unnamed

interface BrowserSupportView : ResultHandlers
