/*
 * Drives the premium flow under Robolectric: each test builds the home activity, taps its premium
 * menu item, then builds whichever activity that click started and waits until its plan list shows
 * three rows. The install is created and unlocked once per test instance. The @After method closes
 * it through use and asserts the account's paid flag is still false, so every test must leave the
 * account unpaid. The tests check the listed prices, that a buy tap ends in a
 * cancelled-transaction analytics event, and that restore shows the purchase-error dialog.
 */
package com.galtetor.app.rewrite.redesign.paywall

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.galtetor.app.App
import com.galtetor.app.rewrite.redesign.main.PvMainActivity
import com.getkeepsafe.morpheus.R
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.SignedUpInstall
import unnamed.waitUntil

/** The home screen's premium entry: the paywall lists the store's plans; the store sells nothing, so the account stays unpaid. */
@RunWith(RobolectricTestRunner::class)
class PremiumEntryTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so each test gets its own unlocked install, and
     * stop closes it afterwards.
     */
    private val install = SignedUpInstall(app).apply { unlock() }

    /** Whatever the test did, the account is still unpaid. */
    @After
    fun stop() = install.use { assertFalse(App.accountStore.accounts.manifestV2.profileRecord.accountStatus.isPaid) }

    /** The paywall the home screen's premium entry opens, once it lists its three plans. */
    private fun openPaywall(): PvPaywallActivity {
        // setup() takes the activity through create, start and resume, so its menu exists before
        // the premium item is clicked.
        val home = Robolectric.buildActivity(PvMainActivity::class.java, PvMainActivity.createMainIntent(app)).setup().get()
        shadowOf(home).clickMenuItem(R.id.menuPremium)
        // The click only records the intent on the shadow and launches nothing, so the test builds
        // the started activity itself from the intent's class name.
        val intent = shadowOf(home).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val paywall = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<PvPaywallActivity>, intent).setup().get()
        // Polls until the list holds one row per plan, so the plans may arrive after setup
        // returns.
        waitUntil { paywall.findViewById<RecyclerView>(R.id.planRecycler).childCount == 3 }
        return paywall
    }

    @Test
    fun thePlansAreListedWithTheirPrices() {
        // Rows are matched to prices by position: row 0 must contain $2.99, row 1 $12.99 and row 2
        // $149.99. Each check only looks for the price among the row's texts.
        val plans = openPaywall().findViewById<RecyclerView>(R.id.planRecycler)
        // The annual plan shows its price a month.
        listOf("$2.99", "$12.99", "$149.99").forEachIndexed { row, price ->
            assertTrue(price in install.texts(plans.getChildAt(row)))
        }
    }

    @Test
    fun aBuyEndsWithoutAPurchase() {
        val paywall = openPaywall()
        // Subscribing before the click captures the events the purchase emits; map keeps only the
        // first element of each tracked pair, which holds the event name.
        val events = App.accountStore.getAnalyticsTracker().map { it.first }.test()
        paywall.findViewById<View>(R.id.purchaseButton).performClick()
        // The attempt counts as ended once this event name appears; the unpaid state is then
        // checked again by stop.
        waitUntil { "TRANSACTION_CANCELLED" in events.values() }
        assertFalse(paywall.isFinishing)
    }

    @Test
    fun restoreFindsNoPurchase() {
        openPaywall().findViewById<View>(R.id.restorePurchaseButton).performClick()
        val title = app.getString(R.string.paywall_purchase_error_title)
        // Passes only when the latest dialog is showing and its view tree contains the error
        // title. With no dialog yet, let yields null, which is not true, so polling continues.
        waitUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && title in install.texts(it.window!!.decorView) } == true }
    }
}
