/*
 * Contract for saving a collection of field records and loading them back.
 */
package unnamed

interface RecordStore2 {

    fun save(records: Collection<FieldRecord>)

    fun load(): Collection<FieldRecord>
}
