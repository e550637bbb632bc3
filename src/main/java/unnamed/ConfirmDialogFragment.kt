/*
 * Shows a confirmation AlertDialog whose title, message and button labels come from string
 * resource ids that newInstance puts into the arguments, with an optional tinted banner header.
 * Button clicks call onPositive or onNegative, which do nothing here and are meant to be
 * overridden by subclasses. onViewCreated then recolors both buttons.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog

open class ConfirmDialogFragment : BaseDialogFragment() {
    open fun onPositive() {
        // No-op to implement in a subclass
    }

    open fun onNegative() {
        // No-op to implement in a subclass
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layout = LayoutInflater.from(activity).inflate(LayoutIds.confirmDialog, null)
        val builder = AlertDialog.Builder(activity)
            .setView(layout)

        val title = layout.findTitleText()
        // These casts need the keys that newInstance writes, with the same names and value types.
        val titleText = activity.getStringRes(args.get("title") as Int)
        title.setText(titleText)

        val body = layout.findBodyText()
        val text = activity.getStringRes(args.get("message") as Int)
        body.setText(text)

        val showBanner = args.get("show-banner") as Boolean
        // The banner color both tints the image and fills its background. The header image is made
        // visible only in this branch.
        if (showBanner) {
            val color = activity.getColor(ColorRes2.bannerColor)
            val headerDrawable = TintBitmapDrawable(activity, DrawableIds.bannerImage, color)

            val image = layout.findHeaderImage()
            image.setImageDrawable(headerDrawable)
            layout.findHeaderImage().setBackgroundColor(color)

            layout.findHeaderImage().setVisible(true)
        }

        builder.setPositiveButton(activity.getStringRes(args.get("positive-text") as Int)) { di, _ ->
            onPositive()
        }
        builder.setNegativeButton(activity.getStringRes(args.get("negative-text") as Int)) { di, _ ->
            onNegative()
        }

        return builder.create()
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Color the buttons
        val buttonColor = activity.getColor(ColorRes2.buttonColor)

        (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(buttonColor)
        (dialog as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(buttonColor)
    }

    companion object {

        /**
         * Works as an extension on a freshly built instance. It fills a new Bundle, replaces the
         * fragment's arguments and returns the same object, so a subclass instance keeps its own
         * type.
         */
        fun <T : ConfirmDialogFragment> T.newInstance(
            titleResource: Int, messageResource: Int, positiveTextResource: Int,
            negativeTextResource: Int, showBanner: Boolean): T {
            val args = Bundle()
            args.putInt("title", titleResource)
            args.putInt("message", messageResource)
            args.putInt("positive-text", positiveTextResource)
            args.putInt("negative-text", negativeTextResource)
            args.putBoolean("show-banner", showBanner)

            this.arguments = args

            return this
        }
    }
}
