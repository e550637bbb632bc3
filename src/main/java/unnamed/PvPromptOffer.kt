/*
 * Singleton PromptEvent subclass passing 13 to its constructor, with data-object equality and
 * toString.
 */
package unnamed

data object PvPromptOffer : PromptEvent(13)
