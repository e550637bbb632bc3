/*
 * Binds one field record into a list row and marks invalid records with a colored background.
 */
package unnamed

import android.view.View
import android.widget.TextView

class RecordItem(
    val record: FieldRecord,
    private val isValid: Boolean,
    private val listener: ((FieldRecord) -> Unit)?
) : LayoutItem(R.layout.vm_reccomendation) {

    override fun bindItem(itemView: View, position: Int) {
        val textView = itemView.findTextView()
        // Strips any run of '<' and '>' from both ends, so "<<a>b>" shows as "a>b".
        textView.text = record.toString().trim('<', '>')
        textView.setBackgroundResource(if (isValid) android.R.color.transparent else R.color.invalid_record_background)

        listener?.let { listener ->
            itemView.setOnClickListener { listener(record) }
        }
    }
}
