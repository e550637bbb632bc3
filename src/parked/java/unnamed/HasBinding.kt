/*
 * Contract for objects that expose a ClassifierDescriptor2 through getBinding.
 */
package unnamed

interface HasBinding {
    fun getBinding(): ClassifierDescriptor2
}
