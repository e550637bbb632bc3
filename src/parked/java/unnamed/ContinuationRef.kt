/*
 * Holds the fully qualified name of the experimental coroutines Continuation type.
 */
package unnamed

object ContinuationRef {
    val continuationClassId: FqName = FqName("kotlin.coroutines.experimental.Continuation")
}
