package com.galtetor.app.migration.rewrite

import android.os.Looper
import android.widget.TextView
import com.galtetor.app.App
import com.galtetor.app.migration.rewrite.force.PvBlockingMigrationActivity
import com.getkeepsafe.morpheus.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.TaskState
import unnamed.connectNetwork
import unnamed.grantPermissions

/** The blocking legacy-to-rewrite migration: its screen starts the migration service, which runs in the app's process. */
@RunWith(RobolectricTestRunner::class)
class BlockingMigrationTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun theScreenStartsTheServiceWhichStopsWithAnErrorBeforeFilesLeaveLegacyStorage() {
        grantPermissions(storage = true)
        val activity = Robolectric.buildActivity(PvBlockingMigrationActivity::class.java,
            PvBlockingMigrationActivity.createIntent(context)).setup().get()
        connectNetwork()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(context).nextStartedService
        assertEquals(RewriteMigrationService::class.java.name, started.component!!.className)

        Robolectric.buildService(RewriteMigrationService::class.java, started).create()
        val controller = App.session.rewriteMigrationController
        repeat(100) { if (controller.migrationState2 != TaskState.ERROR) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() } }

        assertEquals(TaskState.ERROR, controller.migrationState2)
        assertEquals(context.getString(R.string.py_migration_failed_description),
            activity.findViewById<TextView>(R.id.textAppBlockedMessage).text.toString())
    }
}
