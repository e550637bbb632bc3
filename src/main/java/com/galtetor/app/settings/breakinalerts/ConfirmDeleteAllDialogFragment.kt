/*
 * Confirms deleting all break-in attempts: the positive button asks the host to clear its attempts
 * when that host is a BreakinAlertsSettingsActivity, and either button then dismisses the dialog.
 */
package com.galtetor.app.settings.breakinalerts

import unnamed.ConfirmDialogFragment
import unnamed.ConfirmDialogFragment.Companion.newInstance
import unnamed.ResourceIds

class ConfirmDeleteAllDialogFragment : ConfirmDialogFragment() {

    companion object {
        @JvmField val factory = IntentFactory()
    }

    override fun onPositive() {
        val activity = activity
        if (activity is BreakinAlertsSettingsActivity) {
            activity.reloadAttempts()
        }

        dismiss()
    }

    override fun onNegative() {
        dismiss()
    }

    class IntentFactory {
        /**
         * Built through the base newInstance with title, message and button label resources.
         */
        fun newInstance(): ConfirmDeleteAllDialogFragment =
            ConfirmDeleteAllDialogFragment().newInstance(
                ResourceIds.confirm_delete_all, ResourceIds.are_you_sure_you_want_to_delete_all, ResourceIds.delete, ResourceIds.cancel,
                false)
    }
}
