/*
 * Inserts one WorkTag row per tag for the given work id, one DAO call each. An empty set inserts
 * nothing.
 */
package unnamed

import androidx.work.impl.model.WorkTag
import androidx.work.impl.model.WorkTagDao

internal object WorkTagInserter {
    @JvmStatic
    fun insertTags(dao: WorkTagDao, id: String, tags: Set<String>) {
        tags.forEach {
            val workTag = WorkTag(it, id)
            dao.insert(workTag)
        }
    }
}
