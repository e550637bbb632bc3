/*
 * Contract for background images returned as LockStyle values: fetching one by id, saving,
 * listing, a default, and copying or cropping picked images into files, mostly through Rx Singles
 * and Completables.
 */
package unnamed

import android.graphics.RectF
import android.net.Uri

import io.reactivex.Completable
import io.reactivex.Single

import java.io.File

interface BackgroundRepository {
    fun getBackground(id: String, checkPremium: Boolean = false): Single<LockStyle>
    fun saveBackground(backgroundImage: String, data: LockStyleData): Completable
    fun getDefault(): LockStyle
    fun copyToFile(uri: Uri): Single<File>
    fun cropImage(file: File, rect: RectF): Single<String>
    fun listBackgrounds(): Single<List<LockStyle>>
    fun getBackgrounds(): Single<LockStyleData>
    fun getCacheDir(): File
}
