/*
 * Defines REAL and DECOY modes; toAnalyticString gives each one's lowercase name.
 */
package unnamed

enum class DecoyMode {
    REAL,
    DECOY,
    ;

    fun toAnalyticString(): String = name.lowercase()
}

typealias VaultType = DecoyMode
