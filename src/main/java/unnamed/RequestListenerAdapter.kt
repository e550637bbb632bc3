/*
 * Adapts Glide's two request callbacks to the two abstract hooks, reporting every failure but only
 * the first ready resource.
 */
package unnamed

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Request listener that reports failed loads to [onModelFailed] and the first ready
 * resource to [onModelReady].
 */
abstract class RequestListenerAdapter<R> : RequestListener<R> {
    abstract fun onModelReady(model: Any)

    abstract fun onModelFailed(model: Any, e: Exception?)

    override fun onLoadFailed(e: GlideException?, model: Any, target: Target<R>, isFirstResource: Boolean): Boolean {
        onModelFailed(model, e)
        // Returning false lets Glide go on with the target's own failure handling.
        return false
    }

    override fun onResourceReady(resource: R, model: Any, target: Target<R>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        if (isFirstResource) {
            onModelReady(model)
        }
        // Returning false lets Glide still deliver the resource to the target.
        return false
    }
}
