/*
 * Holds a dotted version as an IntArray, with up to 1024 numbers. Major, minor and patch are the
 * first three, and a missing one reads as -1. Comparisons use only those three, while equality and
 * hashing also use any numbers beyond them.
 */
package unnamed

abstract class Version3(vararg numbers: Int) {

    val numbers: IntArray = numbers

    val major = numbers.getOrNull(0) ?: -1

    val minor = numbers.getOrNull(1) ?: -1

    private val patch = numbers.getOrNull(2) ?: -1

    /**
     * Numbers past the third are kept for equals and hashCode. More than 1024 numbers makes
     * construction fail with IllegalArgumentException.
     */
    private val extraNumbers: List<Int> =
        if (numbers.size > LENGTH) {
            require(numbers.size <= MAX_LENGTH_INCLUDING_UNKNOWN) {
                "BinaryVersion with length more than $MAX_LENGTH_INCLUDING_UNKNOWN are not supported. " +
                        "Provided length ${numbers.size}."
            }
            numbers.asList().subList(LENGTH, numbers.size).toList()
        } else listOf()

    /**
     * Lexicographic compare that ignores extraNumbers. For example, 1.4.0 against (1, 3, 9)
     * returns true on minor. A missing patch is -1, so 1.2 is not at least 1.2.0.
     */
    fun isAtLeastComponents(major: Int, minor: Int, patch: Int): Boolean {
        if (this.major > major) return true
        if (this.major < major) return false
        if (this.minor > minor) return true
        if (this.minor < minor) return false

        return this.patch >= patch
    }

    fun isAtLeast(version: Version3): Boolean {
        return isAtLeastComponents(version.major, version.minor, version.patch)
    }

    fun isAtMostComponents(major: Int, minor: Int, patch: Int): Boolean {
        if (this.major < major) return true
        if (this.major > major) return false
        if (this.minor < minor) return true
        if (this.minor > minor) return false

        return this.patch <= patch
    }

    override fun equals(other: Any?): Boolean {
        // javaClass must match exactly, so two different subclasses with the same numbers are
        // never equal.
        if (other == null || javaClass != other.javaClass) {
            return false
        }

        val otherVersion = other as Version3

        return major == otherVersion.major &&
                minor == otherVersion.minor &&
                patch == otherVersion.patch &&
                extraNumbers == otherVersion.extraNumbers
    }

    // проверяет совместим ли Version класс который скомпилировали с версией класса
    fun isCompatibleWith(ourVersion: Version3): Boolean {
        // для версий 0.x требуется точное совпадение minor
        if (this.major == 0) {
            // For 0.x, minor must match exactly. Otherwise the major must match and this minor may
            // not exceed ours: 1.3 works with 1.5, but 1.6 does not.
            return ourVersion.major == 0 && this.minor == ourVersion.minor
        }

        return this.major == ourVersion.major && this.minor <= ourVersion.minor
    }

    override fun hashCode(): Int {
        var hash: Int

        hash = this.major
        // Each hash += hash * 31 + x step equals hash = hash * 32 + x. It covers the same fields
        // as equals, so equal versions hash alike.
        hash += hash * 31 + this.minor
        hash += hash * 31 + this.patch
        hash += hash * 31 + this.extraNumbers.hashCode()

        return hash
    }

    override fun toString(): String {
        // Stops at the first -1, so (1, 2, -1, 4) prints "1.2". An empty array or a leading -1
        // returns "unknown" straight from toString.
        return numbers.takeWhile { it != -1 }.ifEmpty { return "unknown" }.joinToString(".")
    }

    companion object {
        private const val LENGTH = 3;
        private const val MAX_LENGTH_INCLUDING_UNKNOWN = 1024;
    }
}
