/*
 * Singleton placeholder that carries the largest possible Int as its Prioritized value.
 */
package unnamed

data object PvPromptNone : Prioritized(Int.MAX_VALUE)
