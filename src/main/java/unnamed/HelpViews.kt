/*
 * Each property looks its view up again on every access, with no caching. requireViewById throws
 * IllegalArgumentException when no view has the id, instead of returning null.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

// The views of the help screen (layout activity_help) and of its FAQ rows (help_faq_item).

val Activity.onlineSupport: View get() = requireViewById(R.id.onlineSupport)
val Activity.contactSupport: View get() = requireViewById(R.id.contactSupport)
val Activity.fileAccessRecovery: View get() = requireViewById(R.id.fileAccessRecovery)
val Activity.faqContainer: View get() = requireViewById(R.id.faqContainer)
val Activity.redditContainer: View get() = requireViewById(R.id.redditContainer)
val Activity.scrollView: ScrollView get() = requireViewById(R.id.scrollView)
val Activity.faqs: RecyclerView get() = requireViewById(R.id.faqs)
/**
 * Defined on View, so it searches only inside the row it is called on and returns that row's own
 * title.
 */
val View.faqEntryTitle: TextView get() = requireViewById(R.id.faqEntryTitle)
