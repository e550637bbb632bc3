/*
 * Looks up or removes system id records through WorkManager's SystemIdInfoDao, splitting a
 * generational work id into its work spec id and generation.
 */
package unnamed

import androidx.work.impl.model.SystemIdInfoDao
import androidx.work.impl.model.WorkGenerationalId

object SystemIdInfoHelper {
    fun getSystemIdInfo(
        systemIdInfoDao: SystemIdInfoDao,
        id: WorkGenerationalId
    ) = systemIdInfoDao.getSystemIdInfo(id.workSpecId, id.generation)

    fun removeSystemIdInfo(
        systemIdInfoDao: SystemIdInfoDao,
        id: WorkGenerationalId
    ) {
        systemIdInfoDao.removeSystemIdInfo(id.workSpecId, id.generation)
    }
}
