/*
 * Creates a Random: a ThreadLocalRandomSource when the reflected SDK level is 34 or higher or
 * cannot be read, otherwise the parent's instance.
 */
package unnamed

import kotlin.random.Random

open class VersionAwareFactory : Yz0() {

    override fun createInstance(): Random =
        if (supportsApi(34)) ThreadLocalRandomSource() else super.createInstance()
    

    fun supportsApi(level: Int): Boolean =
        BuildInfo.sdkVersion?.let { it >= level } ?: true

    object BuildInfo {
        // Read by reflection; null when unavailable or not positive.
        @JvmField
        val sdkVersion: Int? = (runCatching {
            // The escaped dollar sign makes the string name the nested class Build$VERSION.
            Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null)
        }.getOrNull() as? Int)?.takeIf { it > 0 }
    }
}
