package unnamed

/**
 * Version indices:
 * 1) major version
 * 2) minor version
 * 3) patch level
 *
 */
class MetadataVersion(versionArray: IntArray, val isStrictSemantics: Boolean) :
	tm(*versionArray) {

	constructor(vararg numbers: Int) : this(numbers, isStrictSemantics = false)

	/**
	 * Compares against the given version after raising it to the lowest version this one accepts.
	 */
	fun isCompatibleWith(metadataVersionFromLanguageVersion: MetadataVersion): Boolean {
		// Example: when not strict, 1.5.0 is raised to 2.2.0, so 2.1.0 is compatible with it.
		return isAtMost(metadataVersionFromLanguageVersion.coerceAtLeast(isStrictSemantics))
	}

	/**
	 * @return false for 1.0 and 0.x versions, otherwise true unless this version is greater than [other]
	 */
	fun isAtMost(other: MetadataVersion): Boolean {
		return when {
			a() == 1 && b() == 0 -> false
			a() == 0 -> false
			else -> !isGreaterThan(other)
		}
	}

	fun coerceAtLeast(strict: Boolean): MetadataVersion {
		// Non-strict uses the higher bound, 2.2.0, so more versions pass isAtMost.
		val lowerBound = if (strict) V2_1_0 else V2_2_0

		return if (lowerBound.isGreaterThan(this)) {
			lowerBound
		} else {
			this
		}
	}

	// Only the first two version indices are compared.
	fun isGreaterThan(other: MetadataVersion): Boolean {
		return when {
			a() > other.a() -> true
			a() < other.a() -> false
			else -> b() > other.b()
		}
	}

	fun next(): MetadataVersion {
		// Minor 9 of major 1 rolls over to 2.0.0; otherwise the minor rises and the patch resets.
		return if (a() == 1 && b() == 9) {
			MetadataVersion(2, 0, 0)
		} else {
			MetadataVersion(a(), b() + 1, 0)
		}
	}
	
	companion object {
		
		@JvmField
		val V2_1_0 = MetadataVersion(2, 1, 0)
		@JvmField
		val V2_2_0 = V2_1_0.next()
		@JvmField
		val EMPTY = MetadataVersion()
	}

}
