/*
 * Selection holder and import entry that also exposes a type-projection store.
 */
package unnamed

interface ScopedStoreOwner : SelectionHolder, ImportEntry {
    val store: TypeProjection
}
