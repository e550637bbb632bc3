/*
 * Calls bootstrapMigration on the app session's scoped-storage migration manager for two entry
 * points. It checks the returned SignupStatus, whether storage is internal and, after signup, that
 * file sync has been switched on.
 */
package unnamed

import com.galtetor.app.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Where an install keeps its files: the scoped-storage migration's start decisions. */
@RunWith(RobolectricTestRunner::class)
class ScopedStorageMigrationManagerTest {
    private val manager = App.session.scopedStorageMigrationManager

    @Test
    fun aNewSignupUsesAppStorageAtOnceAndSoMayRunTheRewriteMigration() {
        // File sync is off before signup; the SIGNUP entry point both reports a new signup and
        // turns it on.
        assertFalse(App.session.rewriteMigrationController.isFileSyncEnabled)
        assertEquals(SignupStatus.COMPLETED_NEW_SIGNUP, manager.bootstrapMigration(AuthEntryPoint.SIGNUP))
        assertTrue(manager.isInternalStorage())
        assertTrue(App.session.rewriteMigrationController.isFileSyncEnabled)
    }

    @Test
    fun anUpdatedInstallWaitsUntilRemoteConfigRaisesTheMigrationVersion() {
        // CONSENT_CHECK starts nothing and leaves storage external.
        assertEquals(SignupStatus.NONE, manager.bootstrapMigration(AuthEntryPoint.CONSENT_CHECK))
        assertFalse(manager.isInternalStorage())
    }
}
