/*
 * Drives a debug screen of switchboard feature flags. Binding fills the master switch and the
 * per-key switches from current flag values. setFeatureEnabled writes a flag override only while
 * the master override is on. setMasterEnabled switches the global override and refreshes the
 * dependent switches. onFeatureToggled acts only in debug builds, and only for the scoped storage
 * key.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import com.galtetor.app.App

@SuppressLint("RestrictedApi")
class FeatureTogglePresenter(private val context: Context, private val switchboard: SwitchboardConfigManager
) : BasePresenter<FeatureToggleView>() {

    private val androidChangeKeys = listOf(
            "android-changes-screen",
            "legacy-android-changes-screen")

    private val scopedStorageKeys = listOf(
            "scoped-storage-migration",
            "rewrite-migration")

    @SuppressLint("VisibleForTests")
    override fun bindView(t: FeatureToggleView) {
        super.bindView(t)
        t.setMasterChecked(switchboard.isOverrideEnabled())
        androidChangeKeys.forEach {
            t.setAndroidChangeChecked(it, switchboard.getBooleanFlag(it, false))
        }
        scopedStorageKeys.forEach {
            var isChecked = false
            // Only "scoped-storage-migration" has a source for its value. "rewrite-migration" is
            // always shown unchecked.
            when (it) {
                "scoped-storage-migration" -> {
                    // When a locally stored override exists, the migration manager's state wins
                    // over the switchboard flag.
                    isChecked = when (ScopedStorageMigrationManager.hasSwitchboardOverride(context)) {
                        true -> App.session.scopedStorageMigrationManager.isSwitchboardOverridden()
                        false -> switchboard.getBooleanFlag(it, false)
                    }
                }
            }
            t.setFeatureChecked(it, isChecked)
        }
    }

    @SuppressLint("VisibleForTests")
    fun onFeatureToggled(key: String, enabled: Boolean) {
        if (!DebugFlags.isDebugEnabled) return
        when (key) {
            "scoped-storage-migration" -> {
                // Turning the migration off while manage-storage access is required but not
                // granted shows a restart dialog. No override is stored in that case.
                if (ScopedStorageReporter.isManageStorageRequired() &&
                        !ScopedStorageReporter.isStorageManagerGranted() && !enabled) {
                    view?.showRestartDialog()
                } else {
                    ScopedStorageMigrationManager.putSwitchboardOverride(context, enabled)
                }
            }
        }
    }

    fun setFeatureEnabled(key: String, enabled: Boolean) {
        if (!switchboard.isOverrideEnabled()) return

        // The default !enabled makes a missing flag count as different, so it gets written. With
        // enabled = true and no stored flag, the default false differs and the override is saved.
        if (enabled != switchboard.getBooleanFlag(key, !enabled)) {
            switchboard.setFeatureOverride(key, enabled)
            view?.showChangeSaved()
        }
    }

    fun setMasterEnabled(enabled: Boolean) {
        // Unchanged values are ignored. Afterwards the Android change switches are re-read so they
        // reflect the new override state.
        if (enabled == switchboard.isOverrideEnabled()) return

        switchboard.setGlobalOverrideEnabled(enabled)
        view?.setMasterChecked(enabled)

        androidChangeKeys.forEach {
            val flag = switchboard.getBooleanFlag(it, false)
            view?.setAndroidChangeChecked(it, flag)
        }

        if (enabled) {
            view?.showAndroidChanges()
        } else {
            view?.hideAndroidChanges()
        }
    }
}
