package unnamed

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment

/** What a presenter drives: the screen side of the code's presenter/view pairs. */
interface BaseView

/** Starts the activity whose intent [intent] builds from the view's context (an activity or a fragment). */
fun BaseView.startActivity(intent: Context.() -> Intent) {
    val context = this as? Context ?: (this as Fragment).requireContext()
    context.startActivity(context.intent())
}
