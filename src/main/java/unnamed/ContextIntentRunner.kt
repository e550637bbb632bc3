/*
 * Runs caller blocks that need a Context, either launching the intent they build or returning
 * their value.
 */
package unnamed

import android.content.Context
import android.content.Intent

interface ContextIntentRunner {
    fun launchIntent(block: (Context) -> Intent)

    fun <T> runInContext(block: (Context) -> T): T
}
