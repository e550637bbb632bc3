/*
 * Checks the merged manifest and linked resources: that the launcher and image-share intents
 * resolve to the expected components, that two numbered string ids resolve to their pinned text,
 * and that a theme overlay's accent colour overrides the base theme's.
 */
package com.galtetor.app

import android.content.Intent
import android.util.TypedValue
import androidx.core.content.ContextCompat
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.AccentColorIds
import unnamed.StringResources
import unnamed.ThemeColors
import unnamed.ThemeResources

/** The manifest's entry points and the resources the code reads by number or through theme overlays. */
@RunWith(RobolectricTestRunner::class)
class ManifestResourcesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun launcherAndShareIntentsReachTheirActivities() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val enabled = app.packageManager.queryIntentActivities(launcher, 0).map { it.activityInfo.name }
        // Exactly one entry is expected; queryIntentActivities without flags leaves disabled
        // components out, so any other launcher component must be disabled.
        assertEquals(listOf("com.getkeepsafe.morpheus.NormalLaunchAlias"), enabled)

        val share = Intent(Intent.ACTION_SEND).setType("image/jpeg").setPackage(app.packageName)
        assertEquals("com.galtetor.app.importexport.view.ImportContentUriProcessingActivity",
            app.packageManager.resolveActivity(share, 0)!!.activityInfo.name)
    }

    @Test
    fun numberedStringIdsResolveToTheirPinnedResources() {
        assertEquals("2131951913", app.getString(StringResources.stringId08))
        // Format arguments that the text has no placeholders for are ignored, so the result is the
        // pinned text unchanged.
        assertEquals("2131952538", app.getString(StringResources.stringId20, "PIN", "4 digits"))
    }

    @Test
    fun appThemeOverlayWinsOverTheBaseTheme() {
        val theme = app.resources.newTheme()
        theme.applyStyle(ThemeResources.DARK, true)
        // With force set to true the later style overwrites attributes the earlier one set, so the
        // order of these two calls decides which accent wins.
        theme.applyStyle(ThemeResources.themeCyan, true)
        val value = TypedValue()
        // Passing true follows references, so value.data holds the final colour integer compared
        // below.
        theme.resolveAttribute(AccentColorIds.accentColor, value, true)
        assertEquals(ContextCompat.getColor(app, ThemeColors.cyanPrimary), value.data)
    }
}
