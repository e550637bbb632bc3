/*
 * Three-valued setting whose constants carry no data or behavior here.
 */
package unnamed

internal enum class SynthesisFilter {
    ALL,
    ONLY_NON_SYNTHESIZED,
    NONE,
}
