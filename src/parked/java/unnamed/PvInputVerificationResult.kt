/*
 * Pairs an input type with a vault type as one value-comparable result.
 */
package unnamed

data class PvInputVerificationResult(val type: InputType, val vaultType: VaultType)
