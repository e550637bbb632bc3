/*
 * Bundles an AppInfo with the Intent used for that share option.
 */
package unnamed

import android.content.Intent

data class PvShareOption(val appInfo: AppInfo, val intent: Intent)
