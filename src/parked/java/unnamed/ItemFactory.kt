/*
 * Creates a ValueHolder from a given ClassifierDescriptor.
 */
package unnamed

interface ItemFactory {
    fun create(input: ClassifierDescriptor): ValueHolder
}
