package unnamed

/**
 * modelType is answered from multiModelType, so implementers supply only multiModelType.
 */
interface MultiModelSource : BaseModel {
    override val multiModelType: MultiModelType
    override val modelType: ModelType
        get() = multiModelType
}
