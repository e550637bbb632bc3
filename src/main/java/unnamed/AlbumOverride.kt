/*
 * Singleton model type identified by the string albumOverride.
 */
package unnamed

object AlbumOverride : ModelType("albumOverride")
