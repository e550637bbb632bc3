/*
 * Checks that the account manifest syncs both ways between two installs of one account. The phone
 * side is a legacy install whose name is set through the real settings screens. The Tablet inner
 * class registers and logs in a second device through AccountApi, then reads and writes the
 * account's records with UserLogClient. The test waits for the name to reach the tablet, has the
 * tablet change it, then triggers the phone's next sync with a new messaging token and checks both
 * directions landed.
 */
package com.galtetor.app.settings.account

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.galtetor.app.main.MainActivity
import com.galtetor.app.rewrite.redesign.onboarding.Screens
import com.galtetor.app.service.FirebaseMessageService
import com.galtetor.app.settings.main.MainSettingsActivity
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.AccountApi
import unnamed.PlatformHelper
import unnamed.R
import unnamed.RecordDataCodec
import unnamed.RequestSigner
import unnamed.SettingsItem
import unnamed.SignedUpInstall
import unnamed.UserLogClient
import unnamed.ViewIds
import unnamed.waitUntil

/** The account manifest syncs both ways with the account server stand-in: a change on one install of the account reaches the other. */
@RunWith(RobolectricTestRunner::class)
class AccountManifestSyncTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh, unlocked legacy
     * install, which stop closes afterwards.
     */
    private val install = SignedUpInstall(app, legacy = true, email = "joe@example.com").apply { unlock() }

    @After
    fun stop() = install.close()

    @Test
    fun theNameGivenOnOneInstallReachesTheOtherAndItsChangeComesBack() {
        val home = Screens.open(MainActivity::class.java, MainActivity.newIntent(app))
        shadowOf(home).clickMenuItem(ViewIds.settings)
        val settings = Screens.open(MainSettingsActivity::class.java, Screens.next(home)!!)
        // The settings row is found by its title text, and the click goes to the parent view of
        // that label.
        val label = app.getString(SettingsItem.ACCOUNT.title)
        (Screens.find(settings.window.decorView) { it is TextView && it.text.toString() == label }!!.parent as View).performClick()
        val account = Screens.open(AccountSettingsActivity::class.java, Screens.next(settings)!!)
        account.findViewById<View>(R.id.link_view).performClick()
        // The name goes into the first EditText found in the dialog's views.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        (Screens.find(dialog.window!!.decorView) { it is EditText } as EditText).setText("Joe")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // The account's other install: a tablet logged in with the mailed code, syncing through the app's own clients.
        val tablet = Tablet("joe@example.com")
        // Polls the tablet's records until record "002" holds the typed name in field 11L. The
        // call singleOrNull keeps a missing or duplicated record from passing.
        waitUntil { tablet.records().singleOrNull { it[1L] == "002" }?.get(11L) == "Joe" }
        // Posts record "002" with type 20L, overwriting field 11L with a new value.
        tablet.post("002", 20L, mapOf(11L to "Joseph"))

        // The phone's next change (a new messaging token) syncs, and the tablet's comes back.
        Robolectric.buildService(FirebaseMessageService::class.java).create().get().onNewToken("phone-token")
        // The phone's account screen shows the tablet's value only after the sync started by the
        // token change pulls the tablet's record.
        waitUntil { account.findViewById<TextView>(R.id.name_field).text.toString() == "Joseph" }
        // Keeps records whose field 4L is 6L and skips those without field 25L. The result must
        // equal a single token, so among them the phone's token was sent exactly once.
        assertEquals(listOf("phone-token"), tablet.records().filter { it[4L] == 6L }.mapNotNull { it[25L] })
    }

    private inner class Tablet(email: String) {
        private val client: UserLogClient

        init {
            val keys = install.servers.newKeys()
            var token: String? = null
            // The signer reads the device id, private key and token through lambdas. Because it
            // captures the var, the token assigned after login is used by every later request
            // without rebuilding the signer.
            val signer = RequestSigner({ "tablet" }, { keys.private }, { token })
            val api = AccountApi(signer, OkHttpClient(), app, false)
            // The device is registered with its PEM public key before logging in. Login then uses
            // the code the account server mailed for this email.
            api.registerDevice("tablet", PlatformHelper.toPem(keys.public), "device-2", "Tablet", email, "en", 2, app.packageName).blockingGet()
            token = api.login("tablet", install.servers.accounts.mailedCode(email), null, 2, "US").blockingGet().body()!!.token
            // UserLogClient shares the same signer, so its requests carry the login token.
            client = UserLogClient(OkHttpClient(), signer, install.servers.accounts.url())
        }

        /** Sends the given records ({id: values}) and returns every record of the account. */
        private fun sync(records: Map<String, Map<Long, Any?>>) =
            RecordDataCodec.decodeRecordList(client.postUserLog(null, RecordDataCodec.encodeNamedRecords(records), 0).blockingFirst().body()!!)

        /**
         * Posting no records only reads back every record of the account.
         */
        fun records() = sync(emptyMap())

        /** Changes fields of a record it last saw. */
        fun post(id: String, type: Long, fields: Map<Long, Any?>) {
            // Sends back field 2L of the record as last seen with the change. The call single
            // throws unless the id appears exactly once.
            val seen = records().single { it[1L] == id }[2L]
            // Fields 0L, 1L, 2L and 4L are set first and the given fields are added after. Map
            // plus lets the right side win, so a caller's key with one of those numbers overrides
            // it.
            sync(mapOf(id to mapOf(0L to 1L, 1L to id, 2L to seen, 4L to type) + fields))
        }
    }
}
