/*
 * Package states keyed by integer codes, with a lookup that maps a code back to its state or null.
 */
package unnamed

enum class PackageState(val packageState: Int) {
    INACTIVE(0),
    DOWNGRADING(1),
    ACTIVE(2);

    companion object {
        fun fromPackageState(value: Int): PackageState? {
            values().forEach {
                if (it.packageState == value) return it
            }

            return null
        }
    }
}
