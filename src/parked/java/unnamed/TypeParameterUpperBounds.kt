/*
 * Declares a CombinedSpec that also exposes a collection of NamedNode upper bounds.
 */
package unnamed

interface TypeParameterUpperBounds : CombinedSpec {
    val upperBounds: Collection<NamedNode>
}
