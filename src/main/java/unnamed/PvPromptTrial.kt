/*
 * Singleton Prioritized built with 1; as a data object, it prints as its name.
 */
package unnamed

data object PvPromptTrial : Prioritized(1)
