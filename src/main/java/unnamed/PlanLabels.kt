/*
 * Maps account tier, login stage and rewrite mode values to display strings through extension
 * functions that delegate to private exhaustive when expressions.
 */
package unnamed

import java.util.Locale

fun AccountTier.planLabel(): String = planName(this)

fun LoginStage.accountStateLabel(): String = accountStateName(this)

fun RewriteMode.lowerCaseLabel(): String = lowerCaseName(this)

private fun planName(plan: AccountTier): String {
    return when (plan) {
        AccountTier.BASIC -> "Basic"
        AccountTier.PREMIUM -> "Paying Photos Premium"
        AccountTier.PREMIUM_UNLIMITED -> "Paying Photos Unlimited"
        AccountTier.FREE_PREMIUM -> "Free Photos Premium"
        // PRO and FREE_PRO share one label, so the label cannot tell them apart.
        AccountTier.PRO, AccountTier.FREE_PRO -> "Free Vault Complete"
        AccountTier.NO_ADS -> "Paying No Ads"
        AccountTier.INVITATION -> "Shared Premium Invitation"
        AccountTier.SHARED_PREMIUM -> "Shared Photos Premium"
    }
}

private fun accountStateName(loginStatus: LoginStage): String {
    return when (loginStatus) {
        LoginStage.VERIFIED -> "Verified"
        // EMAIL_SUBMITTED is labelled "Local", not a name taken from the constant.
        LoginStage.EMAIL_SUBMITTED -> "Local"
        LoginStage.INITIAL -> "Initial"
        LoginStage.RELOGIN -> "Relogin"
    }
}

/**
 * Locale.ROOT keeps the lowercased toString result the same on every device locale.
 */
private fun lowerCaseName(mode: RewriteMode): String =
        mode.toString().lowercase(Locale.ROOT)
