package unnamed

import android.app.Activity
import android.widget.Button
import android.widget.TextView

// The views of the safe send screen (com.galtetor.app.safesend.SafeSendActivity).

val Activity.title_text: TextView get() = requireViewById(ViewIds.title_text)

/** The message under the title (the screen's only text besides it). */
val Activity.cancel_button: TextView get() = requireViewById(ViewIds.cancel_button)

val Activity.done_action_button: Button get() = requireViewById(ViewIds.done_action_button)

/** Shares the link once it is ready; dismisses the screen after a failure. */
val Activity.share_button: TextView get() = requireViewById(ViewIds.share_button)
