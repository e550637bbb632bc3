/*
 * A singleton Prioritized entry for the ads consent prompt, constructed with 16.
 */
package unnamed

data object PvPromptAdsConsent : Prioritized(16)
