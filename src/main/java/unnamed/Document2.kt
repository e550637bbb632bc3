package unnamed

/**
 * A model kept as one document in a DocumentStore: its document id and the model type that
 * saveDocument writes beside its fields. BaseModel is the same contract under its other name.
 */
interface Document2 {
    val id: String
    val modelType: ItemType
}

typealias BaseModel = Document2
