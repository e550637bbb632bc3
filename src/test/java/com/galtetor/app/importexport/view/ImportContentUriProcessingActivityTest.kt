/*
 * Shares one JPEG content URI into the import activity on an install with no account, and checks
 * that the activity shows the generic error toast and finishes.
 */
package com.galtetor.app.importexport.view

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import unnamed.ResourceIds
import unnamed.waitUntil

/** The share target refuses what it can't import. */
@RunWith(RobolectricTestRunner::class)
class ImportContentUriProcessingActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun anInstallThatIsNotSignedInTellsTheUserAndCloses() {
        // No content provider serves this URI, and no account or install is set up before the
        // share.
        val share = Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.example.gallery/photos/1"))
        val activity = Robolectric.buildActivity(ImportContentUriProcessingActivity::class.java, share).setup().get()
        // The activity finishes on its own, and the toast must be the generic error string.
        waitUntil { activity.isFinishing }
        assertEquals(app.getString(ResourceIds.generic_error), ShadowToast.getTextOfLatestToast())
    }
}
