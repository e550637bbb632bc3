/*
 * Describes how a typed document is read from and turned into a key-value map. The default fromMap
 * wraps the map in a MapKeyValueStore and passes it to the model's own fromReader, so each model
 * writes its reading logic once.
 */
package unnamed

import com.couchbase.lite.SelectResult

interface DocumentModel<T : Document2> {

    val modelType : ItemType



    fun fromReader(reader: KeyValueStore2): T

    fun fromMap(map: Map<String, Any?>): T = Helpers.fromDocumentMap(this, map)

    fun toMap(document: T): Map<String, Any?>

    val selectResults: Array<SelectResult>

    /**
     * Accepts any map with at least one entry, whatever its keys or values.
     */
    fun isValidMap(map:Map<String,Any?>):Boolean = Helpers.isNonEmptyMap(this, map)


    object Helpers {

        @JvmStatic
        fun <T : Document2> fromDocumentMap(model: DocumentModel<T>, map: Map<String, Any?>): T    =   model.fromReader(MapKeyValueStore(map))

        // Drops entries with null values, e.g. {a=1, b=null} becomes {a=1}.
        @JvmStatic
        fun <T : Document2> toNonNullMap(model: DocumentModel<T>, document: T): Map<String, Any> {
            return model.toMap(document)
                    .mapNotNull { (key, value) -> value?.let { key to it } }
                    .toMap()
        }

        @JvmStatic
        fun <T : Document2> isNonEmptyMap(model: DocumentModel<T>, map:Map<String,Any?>) : Boolean{

            return map.isNotEmpty()
        }

    }
}
