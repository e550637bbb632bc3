/*
 * Checks that a push token handed to FirebaseIdService ends up on the account record in the
 * signed-up install's manifest. The service is built with Robolectric and its onNewToken is called
 * directly.
 */
package com.galtetor.app.service

import com.galtetor.app.App
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.SignedUpInstall

/** A refreshed push token is kept on the signed-in account's record, where the account sync sends it. */
@RunWith(RobolectricTestRunner::class)
class FirebaseIdServiceTest {

    @Test
    fun newTokenIsStoredOnTheAccount() = SignedUpInstall(RuntimeEnvironment.getApplication(), email = "push@example.com").use {
        Robolectric.buildService(FirebaseIdService::class.java).create().get().onNewToken("token-1")

        val manifest = App.core.accountManifests.manifestV2
        val end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(5)
        // Polls every 10 ms for up to five seconds, since the write may land after onNewToken
        // returns. The assert below then reports the last value seen.
        while (manifest.getOwnAccountRecord().fcmToken != "token-1" && System.currentTimeMillis() < end) Thread.sleep(10)
        assertEquals("token-1", manifest.getOwnAccountRecord().fcmToken)
    }
}
