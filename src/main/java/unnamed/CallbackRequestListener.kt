/*
 * Bridges Glide load outcomes to two lambdas. Both handlers return false, so the event is not
 * consumed and Glide still applies its normal handling to the target.
 */
package unnamed

import androidx.annotation.MainThread
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/** A listener that forwards the result of a request to the given callbacks */
internal class CallbackRequestListener<R>(private val onSuccess: (R) -> Unit,
                                          private val onFailure: (Exception) -> Unit) : RequestListener<R> {
    @MainThread
    override fun onLoadFailed(e: GlideException?, model: Any, target: Target<R>, isFirstResource: Boolean): Boolean {
        // Glide may pass a null exception, so a plain IllegalStateException stands in to keep
        // onFailure non-null.
        onFailure(e ?: IllegalStateException())
        return false
    }

    @MainThread
    override fun onResourceReady(resource: R, model: Any, target: Target<R>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        onSuccess(resource)
        return false
    }
}
