package unnamed

import androidx.work.impl.WorkManagerImpl
import com.amazonaws.internal.keyvaluestore.AWSKeyValueStore
import com.bumptech.glide.Glide
import com.galtetor.app.base.view.PrivateActivity
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin
import org.robolectric.util.ReflectionHelpers

/**
 * Each test's Application stands for a new start of the app's process, which has no WorkManager and no Glide yet: the
 * ones an earlier test's App started (process singletons, bound to that App's context, files, database and network
 * callbacks) are dropped, so the new App starts its own (WorkManager from its configuration); WorkerRunner takes its
 * network monitor from the new App again, no lock screen is showing or unlocked yet (PrivateActivity's process-wide
 * state), no unlocked session is active and the new App registers its own screen-off receiver (Telemetry), and the
 * storage client's key-value stores (the Backblaze credentials an earlier test's account was given) hold nothing in
 * memory but what the new App's settings hold. Robolectric runs this before each test (META-INF/services).
 */
class NewProcess : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        Glide.tearDown()
        ReflectionHelpers.setField(workerMonitor, "initializer", workerMonitorInitializer)
        ReflectionHelpers.setField(workerMonitor, "_value", ReflectionHelpers.getStaticField<Any>(Class.forName("kotlin.UNINITIALIZED_VALUE"), "INSTANCE"))
        listOf("pendingUnlock", "unlockInProgress", "forceUnlock").forEach { ReflectionHelpers.setStaticField(PrivateActivity::class.java, it, false) }
        ReflectionHelpers.setStaticField(PrivateActivity::class.java, "unlockTimestamp", 0L)
        ReflectionHelpers.setStaticField(AWSKeyValueStore::class.java, "cacheFactory", HashMap<String, HashMap<String, String>>())
        listOf("sessionActive", "registered").forEach { ReflectionHelpers.setStaticField(Telemetry::class.java, it, false) }
    }

    private companion object {
        /** WorkerRunner's lazy network monitor, and its initializer as the process has it before its first use. */
        val workerMonitor: Any = ReflectionHelpers.getField(WorkerRunner, "daoLazy")
        val workerMonitorInitializer: Any? = ReflectionHelpers.getField(workerMonitor, "initializer")
    }
}
