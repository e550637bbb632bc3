/*
 * Builds an AccountStatusFragment whose arguments bundle holds the source string and the tier's
 * int value under the account-status key.
 */
package unnamed

import android.os.Bundle

val accountStatusKey: String = "account-status"

fun newArguments(source: String, accountStatus: AccountTier): AccountStatusFragment {
    val bundle = Bundle()
    bundle.putString("source", source)
    bundle.putInt(accountStatusKey, accountStatus.value)
    val fragment = AccountStatusFragment()
    fragment.arguments = bundle
    return fragment
}
