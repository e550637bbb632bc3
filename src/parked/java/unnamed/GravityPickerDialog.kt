/*
 * A debug dialog that shows a test anchored message at the side picked from a spinner. The spinner
 * lists eight labels, and selecting one shows a message with message text "debug" at the matching
 * gravity. Each gravity is the sum of the bits named in its label, so TOP | LEFT is 2 + 1 = 3.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import com.galtetor.app.App

class GravityPickerDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layout.dialog_gravity)

        // onItemSelected looks labels up by spinner position in this same list and matches them as
        // exact strings, so order and spelling must stay in step with the branches below.
        val values = listOf("TOP", "TOP | LEFT", "TOP | RIGHT", "BOTTOM", "BOTTOM | LEFT", "BOTTOM | RIGHT", "LEFT", "RIGHT")

        DialogViews.findSpinner(this).setAdapter(ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, values).also {
            it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        })

        DialogViews.findSpinner(this).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            // The position indexes values directly, so BOTTOM | RIGHT at index 5 gives 8 + 4 = 12.
            // A label with no matching branch shows nothing.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, index: Int, id: Long) {
                // Gravity bits: LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8
                when (values[index]) {
                    "TOP" -> App.settings.anchors.show(AnchoredMessage(DialogViews.getAnchorView(this@GravityPickerDialog), gravity = 2, message = "debug"))
                    "TOP | LEFT" -> App.settings.anchors.show(AnchoredMessage(DialogViews.getAnchorView(this@GravityPickerDialog), gravity = 3, message = "debug"))
                    "TOP | RIGHT" -> App.settings.anchors.show(AnchoredMessage(DialogViews.getAnchorView(this@GravityPickerDialog), gravity = 6, message = "debug"))
                    "BOTTOM" -> App.settings.anchors.show(AnchoredMessage(DialogViews.getAnchorView(this@GravityPickerDialog), gravity = 8, message = "debug"))
                    "BOTTOM | LEFT" -> App.settings.anchors.show(AnchoredMessage(DialogViews.getAnchorView(this@GravityPickerDialog), gravity = 9, message = "debug"))
                    "BOTTOM | RIGHT" -> App.settings.anchors.show(AnchoredMessage(DialogViews.getAnchorView(this@GravityPickerDialog), gravity = 12, message = "debug"))
                    "LEFT" -> App.settings.anchors.show(AnchoredMessage(DialogViews.getAnchorView(this@GravityPickerDialog), gravity = 1, message = "debug"))
                    "RIGHT" -> App.settings.anchors.show(AnchoredMessage(DialogViews.getAnchorView(this@GravityPickerDialog), gravity = 4, message = "debug"))
                }
            }
        }
    }
}
