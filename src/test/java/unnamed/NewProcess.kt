package unnamed

import androidx.work.impl.WorkManagerImpl
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Each test's Application stands for a new start of the app's process, which has no WorkManager yet: the one an earlier
 * test's App started (a process singleton, bound to that App's context, database and network callbacks) is dropped, so
 * the new App starts its own from its configuration. Robolectric runs this before each test (META-INF/services).
 */
class NewProcess : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
    }
}
