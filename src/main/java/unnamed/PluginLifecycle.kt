package unnamed

import com.bugsnag.android.Client

/**
 * Plugins implement this to attach to and detach from a Bugsnag Client.
 */
@Suppress("unused")
interface PluginLifecycle {
    /** Loads this plugin into [client]. */
    fun load(client: Client)

    /** Unloads this plugin. */
    fun unload()
}
