/*
 * Decides whether a type is supported entirely through the media support check.
 */
package unnamed

object ContentTypeChecks {
    @JvmStatic
    @Suppress("MemberVisibilityCanBePrivate")
    fun isSupportedType(type: AbstractKotlinType): Boolean {
        return when {
            else -> MediaChecks.isSupportedMedia(type)
        }
    }
}
