/*
 * Immutable settings: a global level, an optional migration level and per-annotation overrides,
 * compared by value across all three. allIgnore is fixed at construction, and buildDescriptions
 * turns the levels into one string each.
 */
package unnamed

/**
 * Settings for Jsr-305 integration.
 */
class Jsr305Settings(
        val globalLevel: sl2,
        val migrationLevel: sl2? = null,
        val userDefinedLevelForSpecificAnnotation: Map<lk0, sl2> = emptyMap()) {
    private val lazyTypeCache: Lazy<Array<String>> = LazyValues.create { buildDescriptions() }

    /**
     * A null migrationLevel makes this false, because null is not IGNORE.
     */
    private val allIgnore = globalLevel == sl2.IGNORE
            && migrationLevel == sl2.IGNORE
            && userDefinedLevelForSpecificAnnotation.isEmpty()
    val isAllIgnore get() = allIgnore

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is Jsr305Settings) {
            return false
        }
        if (globalLevel != other.globalLevel) {
            return false
        }
        if (migrationLevel != other.migrationLevel) {
            return false
        }
        return userDefinedLevelForSpecificAnnotation == other.userDefinedLevelForSpecificAnnotation
    }

    override fun hashCode(): Int {
        // A null migrationLevel adds 0 before the multiply by 31.
        return (globalLevel.hashCode() * 31 + (migrationLevel?.hashCode() ?: 0)) * 31 +
                userDefinedLevelForSpecificAnnotation.hashCode()
    }

    override fun toString(): String {
        return "Jsr305Settings(globalLevel=$globalLevel, migrationLevel=$migrationLevel, userDefinedLevelForSpecificAnnotation=$userDefinedLevelForSpecificAnnotation)"
    }

    private fun buildDescriptions(): Array<String> {
        // One slot for the global level, one if migrationLevel is set, and one per override; with
        // migration set and two overrides, the size is 4.
        val arraySize = 1 + (migrationLevel?.let { 1 } ?: 0) + userDefinedLevelForSpecificAnnotation.size
        val array = arrayOfNulls<String>(arraySize)
        var i = 0

        array[i++] = globalLevel.description
        migrationLevel?.let {
            array[i++] = "under-migration:${it.description}"
        }

        userDefinedLevelForSpecificAnnotation.forEach { (fqName, reportLevel) ->
            array[i++] = "@$fqName:${reportLevel.description}"
        }

        // Every slot is filled in order, so i ends at arraySize and the array holds no nulls.
        return array as Array<String>
    }
}
