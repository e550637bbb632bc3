/*
 * Makes modelType default to multiModelType, which must therefore be a ModelType.
 */
package unnamed

interface MultiModelSource : BaseModel {
    val multiModelType: MultiModelType
    override val modelType: ModelType
        get() = multiModelType
}
