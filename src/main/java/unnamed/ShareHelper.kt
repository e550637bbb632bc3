package unnamed

import android.app.Activity
import androidx.annotation.WorkerThread
import com.galtetor.app.App
import com.galtetor.core.rewrite.media.model.MediaFile
import io.reactivex.Single

/**
 * Shares a rewrite album's files through ShareManager: the decrypted copies go to one app, or the
 * apps that can take them are listed for the share sheet.
 */
object ShareHelper {

    /** The apps that can take [files]; decrypts them into the share cache to ask. */
    @WorkerThread
    fun buildShareItems(activity: Activity, files: Collection<MediaFile>): List<AppInfo> {
        val shareManager = ShareManager(activity, App.appConfig)
        return shareManager.queryShareApps(shareManager.copyToCache(files.toList()))
    }

    /** Decrypts [files] off the main thread, then hands them to [appInfo]. */
    fun shareToApp(activity: Activity, appInfo: AppInfo, albumId: String, files: Collection<MediaFile>) {
        val shareManager = ShareManager(activity, App.appConfig)
        Single.fromCallable { shareManager.copyToCache(files.toList()) }
            .subscribeSingle { shareManager.shareAlbumToApp(albumId, it, appInfo) }
    }
}
