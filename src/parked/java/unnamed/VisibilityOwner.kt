/*
 * Classifier descriptor exposing its visibility and its abstract, final and open flags.
 */
package unnamed

interface VisibilityOwner : ClassifierDescriptor {
    val visibility: Visibility2
    val isAbstract: Boolean
    val isFinal: Boolean
    val isOpen: Boolean
}
