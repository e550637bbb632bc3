/*
 * Bottom sheet dialog that puts any view passed to setContentView(View) inside its own transparent
 * container. After every layout pass of that container, it also sets the sheet container found
 * under the content frame to transparent, so only the caller's view shows.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout

import com.google.android.material.bottomsheet.BottomSheetDialog

@Suppress("LeakingThis")
class OverlayBottomSheetDialog constructor(context: Context) : BottomSheetDialog(context) {
    private val contentContainer = ListenerFrameLayout(context)

    init {
        contentContainer.setBackgroundColor(Color.TRANSPARENT)
        // Calls super here because the override below would try to add the container into itself
        // instead of installing it.
        super.setContentView(contentContainer)
        (findViewById<View>(android.R.id.content) as? FrameLayout)?.let { content ->
            val sheetContainer: FrameLayout = content.findViewById(ViewIds.bottomSheetContainer)
            contentContainer.setOnLayoutListener { _, _ ->
                // Keep the sheet container transparent after every layout pass
                sheetContainer.setBackgroundColor(0x00000000)
            }
        }
    }

    override fun setContentView(view: View) {
        // Replaces the previous child rather than stacking on it, so the container holds at most
        // one child.
        contentContainer.removeAllViews()
        contentContainer.addView(view)
    }
}
