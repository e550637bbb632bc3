/*
 * Holds a classifier descriptor, its type arguments and an optional outer type.
 */
package unnamed

class ClassifierType(val classifierDescriptor: ClassifierDescriptor3,
                     val arguments: List<TypeProjection>,
                     val outerType: ClassifierType?)
