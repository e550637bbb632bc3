package com.galtetor.app

import android.view.LayoutInflater
import android.widget.FrameLayout
import com.getkeepsafe.morpheus.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's res/ is linked by aapt and reaches Robolectric through the generated R. */
@RunWith(RobolectricTestRunner::class)
class ResourceLinkTest {

    @Test
    fun inflatesAnAppLayoutThroughTheGeneratedR() {
        val view = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.no_external_storage, null)
        assertTrue(view is FrameLayout)
    }
}
