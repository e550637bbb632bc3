/*
 * Looks up storage and activity managers once, from the holder's context, at construction; either
 * may be null.
 */
package unnamed

import android.app.ActivityManager
import android.os.storage.StorageManager

class SystemServices2(contextModule: ContextHolder) {

    val storageManager: StorageManager? = SystemServices.getStorageManager(contextModule.context)

    val activityManager: ActivityManager? = SystemServices.getActivityManager(contextModule.context)

}
