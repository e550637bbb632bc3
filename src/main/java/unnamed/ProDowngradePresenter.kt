/*
 * Downgrade screen presenter built on the browser stats presenter. After the base subscription it
 * sets a subhead showing days of use, and dismissal tracks an event, resets upsell downgrader
 * times and finishes the activity.
 */
package unnamed

import com.galtetor.app.App
import com.galtetor.app.base.view.PrivateActivity
import java.util.concurrent.TimeUnit

class ProDowngradePresenter(
    private val activity: PrivateActivity,
    private val view: DowngradeView,
    source: String,
    downgradeManager: DowngradeManager): BrowserStatsPresenter(activity, view, lightScheme, source, downgradeManager) {

  override fun subscribeToItems() {
    super.subscribeToItems()

    // The install timestamp is in seconds, hence the multiplication by 1000; the result is
    // milliseconds since install.
    val daysInstalled = System.currentTimeMillis() - ActivityUtils.getInstallTimestamp(activity) * 1000
    val accountCreatedMillis = accountManifestSingle.blockingGet().profileRecord.accountCreationDateSeconds * 1000L
    // A zero creation date gives 0 here, so the install age alone decides.
    val sinceAccountCreated = if (accountCreatedMillis > 0) App.accountStore().clock.now() - (accountCreatedMillis) else 0L
    // The larger age wins; e.g. installed 2 days ago on an account made 30 days ago reports 30.
    val actualDaysInstalled = TimeUnit.MILLISECONDS.toDays(Math.max(daysInstalled, sinceAccountCreated))

    val subheading = String.format(activity.getString(StringRes2.downgrade_subhead), actualDaysInstalled)
    view.setSubhead(subheading)
  }

  override fun dismissView() {
    track(events.downgradeEvent)
    ActivityUtils.initUpsellDowngraderTimes(activity)
    activity.finish()
  }

}
