/*
 * Singleton whose Prioritized base is constructed with the value 9.
 */
package unnamed

data object PvPromptBrowserTutorial : Prioritized(9)
