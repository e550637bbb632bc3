/*
 * Declares the ad consent screen as one stateless ScreenState value.
 */
package unnamed

public data object AdConsentScreen : ScreenState()
