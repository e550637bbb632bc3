/*
 * Holds one LegalLink as view-model state; toString prints it under the label PvScreenPolicy.
 */
package unnamed

data class ScreenPolicyHolder(val policy: LegalLink) : BaseViewModel() {
    override fun toString(): String = "PvScreenPolicy(policy=$policy)"
}
