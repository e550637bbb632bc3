/*
 * Describes a model by its field descriptors. Reading modelType on it always throws
 * UnsupportedOperationException.
 */
package unnamed

interface ModelDefinition<T : MultiModelSource> : DocumentModel<T> {
    val fieldDescriptors: List<ItemType>

    override val modelType: ItemType get() {
        throw UnsupportedOperationException("Invalid call to model type for ${this::class.java.simpleName}")
    }
}
