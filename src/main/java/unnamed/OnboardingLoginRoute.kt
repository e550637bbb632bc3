/*
 * Route value holding an origin and an optional preset email, printed with a fixed label.
 */
package unnamed

data class OnboardingLoginRoute(val from: String, val presetEmail: String? = null) : BaseViewModel() {
    override fun toString(): String = "PvScreenOnboardingLogin(from=$from, presetEmail=$presetEmail)"
}
