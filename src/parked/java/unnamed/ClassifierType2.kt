/*
 * Exposes a type's optional classifier descriptor and its argument projections.
 */
package unnamed

import kotlin.reflect.KTypeProjection

interface ClassifierType2 :Annotated {


    val classifierDescriptor: ClassifierDescriptor4?
    val arguments: List<KTypeProjection>
}
