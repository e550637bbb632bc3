/*
 * Looks up JavaDefaultQualifiers per ApplicabilityType in an EnumMap, and a null type or a missing
 * key yields null.
 */
package unnamed

import java.util.EnumMap

internal class DefaultQualifiers(val defaultQualifiers: EnumMap<ApplicabilityType, JavaDefaultQualifiers?>) {
    fun getQualifier(applicabilityType: ApplicabilityType?): JavaDefaultQualifiers? {
        return applicabilityType?.let(defaultQualifiers::get)
    }
}
