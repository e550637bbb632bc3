/*
 * Opens two legacy upsell screens for a signed-up account under Robolectric and checks that each
 * is still open after setup. The first screen must also bind at least one benefit row. Media read
 * permissions are granted before each test, and each test closes its install through use.
 */
package com.galtetor.app.monetization

import android.Manifest
import com.galtetor.app.monetization.upsell.UpsellActivity
import com.galtetor.app.monetization.valprop.UpsellValpropActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.AccountTier
import unnamed.getBenefitList
import unnamed.SignedUpInstall

/** The legacy upsell screens open for a basic account and list what premium adds. */
@RunWith(RobolectricTestRunner::class)
class UpsellScreensTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun grantStorage() {
        // Runs before each test, so each screen starts with image and video read access already
        // granted.
        shadowOf(context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
    }

    @Test
    fun upsellListsThePremiumBenefits() = SignedUpInstall(context, email = "upsell@example.com").use {
        val screen = Robolectric.buildActivity(UpsellActivity::class.java, UpsellActivity.createDefaultIntent(context, "test")).setup().get()
        assertFalse(screen.isFinishing)
        // An item count above zero means the benefit list has at least one row to show.
        assertTrue(screen.getBenefitList().adapter!!.itemCount > 0)
    }

    @Test
    fun valpropOpens() = SignedUpInstall(context, email = "valprop@example.com").use {
        val intent = UpsellValpropActivity.createIntent(context, "test", AccountTier.BASIC)
        val screen = Robolectric.buildActivity(UpsellValpropActivity::class.java, intent).setup().get()
        // If the check fails, the message shows the next started activity, or an empty string,
        // which tells where the screen sent the user before finishing.
        assertFalse(shadowOf(screen).nextStartedActivity?.toString() ?: "", screen.isFinishing)
    }
}
