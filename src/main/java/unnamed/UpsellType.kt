/*
 * Upsell variants: HARD and FEATURE, with no data or behavior.
 */
package unnamed

enum class UpsellType {
    HARD, FEATURE
}
