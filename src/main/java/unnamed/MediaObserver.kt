package unnamed

import android.app.Activity
import com.galtetor.app.rewrite.import_.ImportActivity
import com.galtetor.app.service.ImportExportService
import java.lang.ref.WeakReference

/**
 * The rewrite album screen in front, while it shows (register/unregister): imports from the
 * device's gallery start from it, into its album, and once one returns the system is asked, from
 * that screen, to delete the originals the import queued for deletion. The screen hands its
 * activity results here first.
 */
class MediaObserver {
    private var activity: WeakReference<Activity>? = null
    private var albumId: String? = null

    /** [albumId] null imports into the vault's main album. */
    fun register(activity: Activity, albumId: String?) {
        this.activity = WeakReference(activity)
        this.albumId = albumId
    }

    fun unregister(activity: Activity) {
        if (this.activity?.get() === activity) {
            this.activity = null
        }
    }

    /** Opens the rewrite import screen over the registered screen. */
    fun openImport() {
        val activity = activity?.get() ?: return
        activity.startActivityForResult(ImportActivity.createIntent(activity, albumId), REQUEST_IMPORT)
    }

    /** The redesign home's names: it hands its results here and lets go of itself. */
    fun handleResult(requestCode: Int, resultCode: Int): Boolean = handleActivityResult(requestCode, resultCode)

    fun removeListener(activity: Activity) = unregister(activity)

    /** True when the result belongs to an import or a deletion this observer started. */
    fun handleActivityResult(requestCode: Int, resultCode: Int): Boolean = when (requestCode) {
        REQUEST_IMPORT -> {
            activity?.get()?.let { ImportExportService.requestDeletion(it, REQUEST_DELETE) }
            true
        }
        REQUEST_DELETE -> true
        else -> false
    }

    private companion object {
        const val REQUEST_IMPORT = 4001
        const val REQUEST_DELETE = 4002
    }
}
