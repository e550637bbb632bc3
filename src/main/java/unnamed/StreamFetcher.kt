/*
 * Hands Glide the stream an IdStream already holds, and closes it in cleanup. cancel does nothing,
 * since no loading work is in progress.
 */
package unnamed

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import java.io.InputStream

/** Hands Glide the stream an IdStream already holds. */
internal class StreamFetcher(private val model: IdStream) : DataFetcher<InputStream> {

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) = callback.onDataReady(model.stream)

    override fun cleanup() = model.stream.close()

    override fun cancel() {}

    override fun getDataClass(): Class<InputStream> = InputStream::class.java

    /**
     * LOCAL tells Glide the data came from the device, not from a remote source.
     */
    override fun getDataSource(): DataSource = DataSource.LOCAL
}
