/*
 * A prioritized prompt holding a campaign and account tier, always at priority 4.
 */
package unnamed

data class PvPromptReactivationUpsell(val campaign: String, val accountStatus: AccountTier) : Prioritized(priority = 4)
