package unnamed

import androidx.work.impl.WorkManagerImpl
import com.bumptech.glide.Glide
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Each test's Application stands for a new start of the app's process, which has no WorkManager and no Glide yet: the
 * ones an earlier test's App started (process singletons, bound to that App's context, files, database and network
 * callbacks) are dropped, so the new App starts its own (WorkManager from its configuration). Robolectric runs this
 * before each test (META-INF/services).
 */
class NewProcess : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        Glide.tearDown()
    }
}
