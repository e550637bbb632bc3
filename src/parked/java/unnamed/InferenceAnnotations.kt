/*
 * Holds two fully qualified kotlin.internal annotation names, which getAnnotations returns.
 */
package unnamed

object InferenceAnnotations {
    private val inferenceAnnotations: Set<FqName> = setOf(
        FqName("kotlin.internal.NoInfer"),
        FqName("kotlin.internal.Exact")
    )

    fun getAnnotations(): Set<FqName> = inferenceAnnotations
}
