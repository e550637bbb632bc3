/*
 * A ClassifierDescriptor that also exposes its list of TypeParameterUpperBounds.
 */
package unnamed

interface TypeParameterOwner: ClassifierDescriptor {
  val typeParameters: List<TypeParameterUpperBounds>
}
