/*
 * Wraps an array of values; each getChunks call builds one new chunk per element, in array order.
 */
package unnamed

class ObjectArrayValue(name: Name?, @JvmField
val values: Array<Any>) : ClassIdBase(name, null), ChunkHolder {
    override fun getChunks(): List<ClassIdBase> {
        val chunks: MutableList<ClassIdBase> = ArrayList(values.size)
        for (o in values) {
            chunks.add(create(o, null))
        }
        return chunks
    }
}
