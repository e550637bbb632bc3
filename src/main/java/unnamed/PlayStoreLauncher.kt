package unnamed

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

/** Opens an app's store page and asks the package manager about installed apps. */
object PlayStoreLauncher {

    /** Opens the store page of [packageName], tagged with [campaign]; the web page when no store app is there. */
    @JvmStatic fun openPlayStore(context: Context, packageName: String, campaign: String) {
        val query = "id=$packageName&referrer=" + Uri.encode("utm_campaign=$campaign")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?$query")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(intent).setData(Uri.parse("https://play.google.com/store/apps/details?$query")))
        }
    }

    @JvmStatic fun isPackageInstalled(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** The apps whose activities take [intent], once each, by label. */
    @JvmStatic fun queryLaunchableApps(context: Context, intent: Intent): List<AppInfo3> {
        val packageManager = context.packageManager
        return packageManager.queryIntentActivities(intent, 0)
            .map { AppInfo3(it.activityInfo.packageName, it.loadLabel(packageManager).toString()) }
            .distinctBy { it.appId }
            .sortedBy { it.appLabel }
    }
}
