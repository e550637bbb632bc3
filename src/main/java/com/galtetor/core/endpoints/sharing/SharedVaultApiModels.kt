/*
 * Holds the reply body that Gson fills in for a join-invitation call.
 */
package com.galtetor.core.endpoints.sharing

object SharedVaultApiModels {
    data class JoinVaultResponse(val vault: String, val vaults: List<String>)
}
