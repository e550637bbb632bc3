/*
 * SyncableEntity subclass that forwards its type along with a fixed false flag.
 */
package unnamed

class PvTypedPromptOffer(type: Int) : SyncableEntity(type, false)
