/*
 * Puts a view into a BottomSheetDialog with rounded top corners, opens the sheet fully expanded
 * and makes the dialog draw edge-to-edge. The view sits in a clipping frame, and that frame sits
 * inside a transparent host frame. After each layout of the host, the sheet's own background is
 * cleared so that only the clipped corners show. Window insets that reach the coordinator go
 * either to the caller's callback or into the view's bottom padding, and are then consumed.
 */
package unnamed

import android.graphics.Color
import android.view.View
import android.widget.FrameLayout

import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.galtetor.app.rewrite.redesign.base.view.PvClippingFrameLayout

object BottomSheetHelper {

    fun showInBottomSheet(dialog: BottomSheetDialog, view: View, handleInsets: ((WindowInsetsCompat) -> Unit)? = null) {
        val context = view.context

        val cornerRadius = context.resources.getDimension(Dimens.sheetCornerRadius)
        val clippingFrame = PvClippingFrameLayout(context).apply {
            setCornerRadii(cornerRadius, cornerRadius, 0f, 0f)
            addView(view)
        }

        val hostFrame = ListenerFrameLayout(context).apply {
            setBackgroundColor(Color.TRANSPARENT)
            addView(clippingFrame)
        }

        dialog.setContentView(hostFrame)
        // If the content frame is missing or is not a FrameLayout, the method returns here and
        // skips expansion, edge-to-edge and inset handling.
        val sheet = dialog.findViewById<View>(android.R.id.content) as? FrameLayout ?: return
        val bottomSheet = sheet.findViewById<FrameLayout>(ViewIds.bottomSheet)
        BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
        // The background is cleared on every layout of the host, not just once, so it stays
        // transparent across later layouts.
        hostFrame.setOnLayoutListener { _, _ ->
            makeLayoutTransparent(bottomSheet)
        }

        // Fit edge-to-edge
        if (sheet.isAttachedToWindow) {
            // When the sheet is already attached, the window switches at once; otherwise the
            // switch waits for attachment.
            dialog.window?.let { WindowCompat.setDecorFitsSystemWindows(it, false) }
        } else {
            sheet.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewDetachedFromWindow(v: View) {}

                override fun onViewAttachedToWindow(v: View) {
                    // The listener removes itself first, so the window switch runs only on the
                    // first attachment.
                    sheet.removeOnAttachStateChangeListener(this)
                    dialog.window?.let { WindowCompat.setDecorFitsSystemWindows(it, false) }
                }
            })
        }
        dialog.findViewById<View>(ViewIds.coordinator)?.let { coordinator ->
            coordinator.fitsSystemWindows = false

            // The padding is captured once, so repeated inset passes build on the original value:
            // a padding of 16 with a 48 inset gives 64 on every pass, not 64 and then 112.
            val initialPadding = view.paddingBottom
            ViewCompat.setOnApplyWindowInsetsListener(coordinator) { _, insets ->
                handleInsets?.invoke(insets) ?: run {
                    val insetsToApply = insets.getInsets(
                        WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat.Type.ime()
                    )
                    val initialBottomInset = insetsToApply.bottom + initialPadding
                    view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, initialBottomInset)
                }
                // Consuming the insets stops them from being dispatched further down to the
                // sheet's child views.
                WindowInsetsCompat.CONSUMED
            }
        }
        dialog.findViewById<View>(ViewIds.container)?.let { container ->
            container.fitsSystemWindows = false
        }
    }

    private fun makeLayoutTransparent(bottomSheet: FrameLayout) {
        bottomSheet.setBackgroundColor(Color.TRANSPARENT)
    }
}
