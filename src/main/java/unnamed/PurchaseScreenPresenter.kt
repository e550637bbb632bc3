/*
 * Sets up a purchase screen built on BasePurchaseScreen with highContrastScheme. It uses the
 * account store's offer configuration unless another one is passed in.
 */
package unnamed

import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity

class PurchaseScreenPresenter(activity: PrivateActivity, private val view: DowngradeView, source: String, productConfiguration: ProductConfiguration = App.accountStore.offerConfigManager()) : BasePurchaseScreen(activity, view, source, highContrastScheme, productConfiguration = productConfiguration) {

    override fun subscribeToItems() {
        super.subscribeToItems()
        // These calls run after the base subscription, so they are the last to act on the view.
        view.setHeadlineRes(StringRes.headline)
        view.showSubheadRes(StringRes.subhead)
        view.setVisible(true)
        view.setLoading2(true)
        view.setEnabled3(false)
    }
}
