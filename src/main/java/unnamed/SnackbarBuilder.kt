/*
 * Gathers snackbar settings through chained setters and turns them into a styled Snackbar when
 * build is called. Each setter stores one field and returns the same builder. build reads most
 * fields once, so set them first. The action handler, onDismiss and suppressed are read only when
 * the user clicks or the snackbar is dismissed, so changing them after build still affects that
 * snackbar.
 */
package unnamed

import android.annotation.SuppressLint
import android.view.View
import androidx.annotation.StringRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.Snackbar
import com.galtetor.app.rewrite.redesign.util.PvSnackbarBehavior

/**
 * parentView hosts the snackbar and supplies the context for string, dimension and color lookups.
 */
class SnackbarBuilder(val parentView: View) {
        /**
         * Stays empty unless setMessage or setMessageRes runs before build.
         */
        private var message = ""
        private var anchorView: View? = null
        private var dependentViews: List<View>? = null
        /**
         * Builders without setDuration show a long snackbar.
         */
        private var duration = Snackbar.LENGTH_LONG
        private var actionLabel: String? = null
        private var onAction: (() -> Unit)? = null
        /**
         * Gets true only for swipe dismissals, and false for every other dismiss event.
         */
        private var onDismiss: ((Boolean) -> Unit)? = null
        private var suppressed = false

        @SuppressLint("RestrictedApi")
        fun build(): Snackbar {
            val resources = parentView.context.resources
            val snackbar = Snackbar.make(parentView, message, duration)
            anchorView?.let { snackbar.setAnchorView(it) }
            // The cast assumes Snackbar.make produced a SnackbarLayout, and throws
            // ClassCastException otherwise.
            val styledLayout = snackbar.view as Snackbar.SnackbarLayout
            val verticalPadding = resources.getDimensionPixelSize(DimenRes2.snackbar_padding_vertical)
            val horizontalPadding = resources.getDimensionPixelSize(DimenRes2.snackbar_padding_horizontal)
            styledLayout.setBackgroundResource(R.drawable.snackbar_background)
            // Padding is applied after the background, because setting a background can replace
            // padding with the drawable's own.
            styledLayout.setPadding(horizontalPadding, verticalPadding, horizontalPadding,
                                    verticalPadding)
            snackbar.setActionTextColor(parentView.context.getColorCompat(ColorRes2.snackbar_color))
            // The local copy of the mutable property lets the null and empty checks smart-cast it.
            val dependentViews = dependentViews
            // The custom behavior is installed only with at least one dependent view inside a
            // CoordinatorLayout; otherwise Snackbar keeps its default behavior.
            if (dependentViews != null && !dependentViews.isEmpty() &&
            parentView is CoordinatorLayout) {
                val margin = parentView.context.resources.getDimensionPixelSize(
                        DimenRes2.snackbar_dependent_margin)
                snackbar.setBehavior(PvSnackbarBehavior(dependentViews, margin))
            }
            // Both setters fill label and callback together, so either one makes this true.
            if (actionLabel != null && onAction != null) {
                // The elvis fallback is unreachable after the check above and only satisfies the
                // nullable property's type.
                snackbar.setAction(actionLabel ?: "") { invokeAction(it) }
            }
            snackbar.addCallback(object : Snackbar.Callback() {
                override fun onDismissed(snackbar: Snackbar, event: Int) {
                    // A suppressed snackbar reports nothing when dismissed by its action
                    if (event != Snackbar.Callback.DISMISS_EVENT_ACTION || !suppressed) {
                        onDismiss?.invoke(event == Snackbar.Callback.DISMISS_EVENT_SWIPE)
                    }
                }
            })
            return snackbar
        }

        /**
         * Reads onAction at click time, so a later setAction swaps the handler while the label
         * shown stays the same.
         */
        private fun invokeAction(view: View) {
            onAction?.invoke()
        }

        fun setActionRes(@StringRes actionLabelRes: Int, onAction: () -> Unit): SnackbarBuilder {
            actionLabel = parentView.context.getString(actionLabelRes)
            this.onAction = onAction
            return this
        }

        fun setAction(actionLabel: String, onAction: () -> Unit): SnackbarBuilder {
            this.actionLabel = actionLabel
            this.onAction = onAction
            return this
        }

        fun setAnchorView(anchorView: View): SnackbarBuilder {
            this.anchorView = anchorView
            return this
        }

        fun setDependentViews(vararg dependentViews: View): SnackbarBuilder {
            // Calling this with no views stores an empty list, which build skips.
            this.dependentViews = dependentViews.toList()
            return this
        }

        fun setDuration(duration: Int): SnackbarBuilder {
            this.duration = duration
            return this
        }

        fun setMessageRes(@StringRes messageRes: Int): SnackbarBuilder {
            this.message = parentView.context.getString(messageRes)
            return this
        }

        fun setMessage(message: String): SnackbarBuilder {
            this.message = message
            return this
        }

        fun setOnDismiss(onDismiss: ((dismissedBySwipe: Boolean) -> Unit)): SnackbarBuilder {
            this.onDismiss = onDismiss
            return this
        }

        fun setSuppressed(suppress: Boolean): SnackbarBuilder {
            this.suppressed = suppress
            return this
        }
    }
