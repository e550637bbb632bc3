/*
 * Adds no members beyond Transformer3 but gives such sources their own type.
 */
package unnamed

interface SyncableSource : Transformer3
