/*
 * Glide fetcher for an installed app's icon. It asks the package manager for the icon of the
 * package named by model.appId and passes it to the callback, or reports a missing package as a
 * load failure. The lookup is synchronous, so cleanup and cancel have nothing to do.
 */
package unnamed

import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.galtetor.app.App

/** Loads an installed app's launcher icon for Glide. */
internal class ModelKeyFetcher(private val model: AppInfo3) : DataFetcher<Drawable> {

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in Drawable>) {
        try {
            callback.onDataReady(App.instance.packageManager.getApplicationIcon(model.appId))
        } catch (e: PackageManager.NameNotFoundException) {
            callback.onLoadFailed(e)
        }
    }

    override fun cleanup() {}

    override fun cancel() {}

    override fun getDataClass(): Class<Drawable> = Drawable::class.java

    /**
     * LOCAL tells Glide the icon comes from the device, not from the network.
     */
    override fun getDataSource(): DataSource = DataSource.LOCAL
}
