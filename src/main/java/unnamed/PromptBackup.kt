/*
 * Singleton Prioritized entry for a backup prompt, created with value 0.
 */
package unnamed

data object PvPromptBackup : Prioritized(0)
