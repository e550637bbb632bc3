package unnamed

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bluelinelabs.conductor.Controller

/**
 * A screen of a router (a controller): its view is made by [onCreateView], and [onViewCreated],
 * [onViewDestroyed] and [onAttach] tell its subclasses when the view and the host come and go.
 */
abstract class BaseFragment(args: Bundle? = null) : Controller(args) {

    abstract fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View

    init {
        // Told once the controller holds its view, so what onViewCreated starts can reach it.
        addLifecycleListener(object : LifecycleListener() {
            override fun postCreateView(controller: Controller, view: View) = onViewCreated(view)
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View =
        onCreateView(inflater, container)

    open fun onViewCreated(view: View) {
    }

    open fun onViewDestroyed(view: View) {
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        onViewDestroyed(view)
    }

    /** Called once the controller has a host activity. */
    open fun onAttach(activity: Activity) {
    }

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        activity?.let(::onAttach)
    }
}
