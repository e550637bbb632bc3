/*
 * Shows a dialog whose positive button leads to PIN creation. onCreateDialog builds an AlertDialog
 * from an inflated layout, and onViewCreated then gives its buttons one color. Clicking the
 * positive button asks App.rewrite to open the "CreatePin" screen, and the dialog is dismissed if
 * that call throws.
 */
package com.galtetor.app.settings.lockscreen

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.galtetor.app.App
import unnamed.ColorRes2
import unnamed.LayoutIds
import unnamed.BaseDialogFragment
import unnamed.ContextColors
import unnamed.ResourceIds

open class CreatePinDialogFragment : BaseDialogFragment() {
    override fun onCreateDialog(savedInstance: Bundle?): Dialog {
        val view = LayoutInflater.from(activity).inflate(LayoutIds.create_pin_dialog, null)
        val builder = AlertDialog.Builder(activity)
            .setView(view)
            .setPositiveButton(ResourceIds.create_pin) { _, _ -> openCreatePin(this) }
        return builder.create()
    }

    override fun onViewCreated(view: View, savedInstance: Bundle?) {
        super.onViewCreated(view, savedInstance)
        // The color is resolved once and applied to both the positive and negative buttons so that
        // they match.
        val color = ContextColors.resolveColor(activity, ColorRes2.dialog_button_color)
        (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color)
        (dialog as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color)
    }

    companion object {
        fun newInstance(): CreatePinDialogFragment {
            return CreatePinDialogFragment()
        }

        private fun openCreatePin(fragment: CreatePinDialogFragment) {
            // Any exception from opening the screen is swallowed, and the dialog is dismissed
            // rather than left open.
            try {
                App.rewrite.openNextScreen(fragment.activity, "CreatePin", true)
            } catch (e: Exception) {
                fragment.dismiss()
            }
        }
    }
}
