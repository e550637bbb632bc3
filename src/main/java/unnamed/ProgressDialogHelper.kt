package unnamed

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout

/**
 * The import/export progress panel at the bottom of an album screen: a title, a message, a bar
 * filled to a percentage and a close action that is shown once the work is done.
 */
class ProgressDialogHelper private constructor(private val parent: CoordinatorLayout) {
    private val view: View = LayoutInflater.from(parent.context).inflate(R.layout.progress_panel, parent, false)
    private val title: TextView = view.findViewById(R.id.progress_title)
    private val message: TextView = view.findViewById(R.id.progress_message)
    private val bar: ProgressBar = view.findViewById(R.id.progress_bar)
    private val action: Button = view.findViewById(R.id.progress_action)

    init {
        action.setOnClickListener { dismiss() }
    }

    fun show() {
        if (view.parent == null) {
            parent.addView(view, CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.BOTTOM })
        }
    }

    fun dismiss() {
        parent.removeView(view)
    }

    fun setTitle(text: String) {
        title.text = text
    }

    fun setMessage(text: String) {
        message.text = text
    }

    /** [percent] of the bar is filled, 0 to 100. */
    fun setProgress(percent: Float) {
        bar.progress = percent.toInt()
    }

    fun isActionShown(): Boolean = action.visibility == View.VISIBLE

    fun setActionShown(shown: Boolean) {
        action.visibility = if (shown) View.VISIBLE else View.GONE
    }

    companion object {
        fun make(parent: CoordinatorLayout): ProgressDialogHelper = ProgressDialogHelper(parent)
    }
}
