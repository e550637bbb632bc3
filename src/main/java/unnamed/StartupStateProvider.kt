package unnamed

import android.content.Context
import android.os.Environment
import com.galtetor.app.App
import com.galtetor.app.frontdoor.FrontDoorActivity.FrontDoorState
import unnamed.InstallStateResolver.InstallState2
import java.util.concurrent.atomic.AtomicReference

/**
 * What the front door finds once storage may be read: whether the vault's storage can be used,
 * and the install state (fresh install, reinstall, root missing) the welcome screens report.
 */
class StartupStateProvider(private val context: Context, private val installState: AtomicReference<InstallState2>) {

    /**
     * Without scoped storage the vault lives on external storage, so it needs the permission and
     * mounted storage; a root that was installed and is gone is reported as missing. A failed
     * storage check means the service can't run.
     */
    fun computeFrontDoorState(): FrontDoorState {
        val storageState = Environment.getExternalStorageState()
        if (!App.useScopedStorage) {
            if (!InstallStateResolver.hasMediaPermission(context)) return FrontDoorState.NO_STORAGE_PERMISSION
            if (storageState != Environment.MEDIA_MOUNTED) return FrontDoorState.EXTERNAL_STORAGE_NOT_AVAILABLE
        }
        val state = try {
            InstallStateResolver.resolveInstallState(context, storageState)
        } catch (e: RuntimeException) {
            ErrorLogger.e(e, "Unable to check the vault root")
            return FrontDoorState.SERVICE_UNAVAILABLE
        }
        installState.set(state)
        return if (state == InstallState2.MISSING_GALTETOR) FrontDoorState.APP_ROOT_MISSING else FrontDoorState.NORMAL
    }

    /** True when this install was updated from an older version (the previous version is known). */
    fun isUpdating(): Boolean = AppPreferences2.getPreviousVersion(context) > 0
}
