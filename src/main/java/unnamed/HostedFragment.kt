package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * The base of the legacy home's pager fragments (BasePrivateFragment): an androidx Fragment that
 * tells its subclasses when it is attached ([onAttach] without the context) and starts activities,
 * with options, from its host.
 */
abstract class HostedFragment : Fragment() {

    open fun onAttach() {
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        onAttach()
    }

    /** The activity this fragment is attached to; null before attach and after detach. */
    fun getHostActivity(): Activity? = activity

    open fun startActivityWithOptions(i: Intent, bundle: Bundle?) {
        requireActivity().startActivity(i, bundle)
    }

    open fun startActivityForResultWithOptions(intent: Intent, requestCode: Int, options: Bundle?) {
        requireActivity().startActivityForResult(intent, requestCode, options)
    }
}
