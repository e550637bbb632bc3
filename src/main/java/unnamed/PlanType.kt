/*
 * Lists five plan states: basic, trial, owned premium and two expired kinds.
 */
package unnamed

enum class PlanType {
    EXPIRED_PREMIUM,
    EXPIRED_COMPLIMENTARY,
    OWNED_PREMIUM,
    BASIC,
    TRIAL
}
