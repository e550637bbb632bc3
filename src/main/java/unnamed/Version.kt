/*
 * Represents a three-part version number packed into one Int, one byte per part. The packed value
 * drives ordering, equality and hashing.
 */
package unnamed

class Version @JvmOverloads constructor(val major: Int, val minor: Int, val patch: Int = 0) : Comparable<Version> {


    /**
     * Computed during construction, so out-of-range parts make the constructor throw; e.g. 1.2.3
     * packs to 65536 + 512 + 3 = 66051.
     */
    val packedValue = encode(major, minor, patch )

    companion object {
        val DEFAULT_VERSION = VersionHolder.getVersion()
    }

    // Versions compare by their packed value
    override fun compareTo(other: Version): Int = packedValue - other.packedValue

    /**
     * Each part must be 0 to 255 to fit its 8-bit slot without overlapping the next.
     */
    fun encode(major: Int, minor: Int, patch: Int): Int {
        if (major < 0 || major >= 256 ||
            minor < 0 || minor >= 256 ||
            patch < 0 || patch >= 256
        ) {
            throw IllegalArgumentException("Version components are out of range: $major.$minor.$patch")
        }
        return (major shl 16) + (minor shl 8) + patch
    }


    override fun equals(other: Any?): Boolean =
        this === other || (other is Version && packedValue == other.packedValue)

    override fun hashCode(): Int = packedValue


    override fun toString(): String =
        "${major}.${minor}.${patch}"
}
