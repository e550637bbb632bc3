/*
 * A sealed Named type whose members expose a list of Named chunks.
 */
package unnamed

sealed interface ChunkHolder : Named {
    val chunks: List<Named>
}
