/*
 * Singleton screen state compared by type, so any LabsAgreementState equals this one, with a fixed
 * hash and name.
 */
package unnamed

object LabsAgreementState : ScreenState() {
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return other is LabsAgreementState
    }

    override fun hashCode(): Int {
        return -1892662020
    }

    override fun toString(): String {
        return "PvScreenLabsAgreement"
    }
}
