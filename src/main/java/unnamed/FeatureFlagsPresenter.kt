/*
 * Presents the switchboard's remote config flags for viewing and overriding. On attach it
 * subscribes to the config. Each emission shows the override switch state and the bucket and sub
 * bucket, then one row per remaining key in a fixed order. User actions write overrides to the
 * switchboard and set dirty, so refreshView asks for a restart instead of just closing.
 */
package unnamed

import org.json.JSONObject

class FeatureFlagsPresenter(private val switchboard: SwitchboardConfigManager) : BasePresenter<FeatureFlagsView>() {

    companion object {

        /**
         * Reversed so that indexOf gives labs-config 4 down to marketing-config 0, leaving
         * unlisted keys at -1, below every listed key.
         */
        private val ORDERED_CONFIG_KEYS = listOf(
            "labs-config",
            "onboarding-configuration",
            "paywall-config",
            "tooltip-config",
            "marketing-config"
        ).reversed()
    }

    /**
     * Set by every change action; only refreshView reads it, and nothing resets it.
     */
    private var dirty = false

    override fun attachView(view: FeatureFlagsView) {
        super.attachView(view)
        subscribeObservableNextTracked(switchboard.observeConfig(), disposables) { config ->
            view.setEnabled(switchboard.isOverrideEnabled())
            val keys = config.keys()
            // Known config keys first in their listed order, then the rest alphabetically
            val featureKeys = sortedSetOf(Comparator<String> { a, b ->
                val posA = ORDERED_CONFIG_KEYS.indexOf(a)
                val posB = ORDERED_CONFIG_KEYS.indexOf(b)

                // The higher position sorts first. For labs-config (4) against paywall-config (2)
                // the comparator returns -1, so labs-config leads. Two unlisted keys, both at -1,
                // fall back to string order, and an equal key returns 0, so it is kept once.
                if (posA == posB) {
                    a.compareTo(b)
                } else if (posA < posB) {
                    1
                } else {
                    -1
                }
            })
            // Stays -1 when the config lacks the key; optInt also yields -1 if the value is not a
            // number.
            var bucket = -1
            var subBucket = -1

            // Process all keys in this config and sort them appropriately
            keys.forEach { key ->
                when (key) {
                    "bucket" -> bucket = config.optInt(key, -1)
                    "sub_bucket" -> subBucket = config.optInt(key, -1)
                    else -> featureKeys.add(key)
                }
            }

            view.showBucket(bucket, subBucket)

            for (key in featureKeys) {
                // Each row reads the switchboard's current value for its key, defaulting to false,
                // rather than the raw config entry.
                val isEnabled = switchboard.getBooleanFlag(key, false)
                val values = switchboard.getFeatureValues(key)
                val hasOverrides = switchboard.hasOverride(key)
                val overrideInfo = SwitchboardOverrideInfo(key, isEnabled, values, hasOverrides)
                view.updateOverride(overrideInfo)
            }
        }
    }

    fun removeKey(key: String) {
        switchboard.clearOverrides(key)
        dirty = true
    }

    fun closeView() {
        getView()?.close()
    }

    fun setFlagEnabled(key: String, isActive: Boolean) {
        switchboard.setFeatureOverride(key, isActive)
        dirty = true
        getView()?.setEnabled(true)
    }

    fun setFlagValues(key: String, values: JSONObject?) {
        switchboard.setValuesOverride(key, values)
        dirty = true
    }

    fun refreshView() {
        if (dirty) {
            getView()?.showRestartPrompt()
        } else {
            getView()?.close()
        }
    }

    /**
     * When overrides are off, it turns them on first and then re-reads the key, using the row's
     * isActive as the default, so the dialog shows the switchboard's state rather than the stale
     * row.
     */
    fun handleFlagInfo(info: SwitchboardOverrideInfo) {
        if (switchboard.isOverrideEnabled()) {
            getView()?.showOverrideDialog(info)
        } else {
            switchboard.setGlobalOverrideEnabled(true)
            getView()?.setEnabled(true)
            getView()?.showOverridesEnabled()
            val enabled = switchboard.getBooleanFlag(info.key, info.isActive)
            val values = switchboard.getFeatureValues(info.key)
            val hasOverride = switchboard.hasOverride(info.key)
            getView()?.showOverrideDialog(info.copy(isActive = enabled, values = values, hasOverrides = hasOverride))
        }
    }

    /**
     * Unlike the other actions, this leaves dirty unchanged, so it alone does not prompt a
     * restart.
     */
    fun resetOverrides() {
        switchboard.clearPresetsLoaded()
    }

    fun refreshAll() {
        // dirty is set at once, without waiting for the fetch to complete.
        switchboard.fetchConfig().subscribeCompletableOnMain()
        dirty = true
    }

    fun resetDefaults() {
        switchboard.clearOverrides()
        dirty = true
    }

    fun reloadView() {
        getView()?.triggerRebirth()
    }

    fun setEnabledState(isEnabled: Boolean) {
        switchboard.setGlobalOverrideEnabled(isEnabled)
        dirty = true
        getView()?.setEnabled(isEnabled)
    }
}
