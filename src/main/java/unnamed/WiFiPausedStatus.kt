/*
 * Singleton status whose equality is by type, with a fixed hash and string.
 */
package unnamed

object WiFiPausedStatus : AbstractBase2() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WiFiPausedStatus) return false
        return true
    }

    override fun hashCode(): Int = -1134871895

    override fun toString(): String = "StatusPausedWiFi"
}
