package unnamed

import androidx.annotation.StringRes

/**
 * What the purchase presenter (PaywallPresenterBase) shows while a purchase or restore runs:
 * the progress note, the error message or dialog, and the offer to skip.
 */
interface ProgressView2 : BaseView {
    fun showSnackbar()

    fun showErrorMessage(@StringRes messageRes: Int)

    fun showPurchaseError()

    fun showErrorDialog()

    fun showSkipOfferDialog()
}
