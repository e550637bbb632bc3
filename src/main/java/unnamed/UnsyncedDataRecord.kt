/*
 * Persisted record of local account state: login state, application id, auth token, tracking id,
 * device id, device key pair, account public key and manifest version. Each property is backed by
 * a delegate that stores it under its own field id. A new record is built through createRecord,
 * which assigns the application id, key pair and device id. markVerified and markNeedsRelogin
 * change several fields inside one update on the shared state, holding its lock. isSignedIn reads
 * two of those fields together.
 */
package unnamed

import java.security.GeneralSecurityException
import java.security.PrivateKey
import java.security.PublicKey
import java.util.UUID

class UnsyncedDataRecord : SyncableEntity(98, false) {

    /**
     * Stored as a Long: reads map the number back through AccountLoginState.fromValue, writes
     * store the enum's value, and the default is INITIAL's value.
     */
    var localState: AccountLoginState by LongPropertyDelegate(
        FieldArgs(this, -1L, true, true, false),
        { AccountLoginState.fromValue(it) },
        { it.value },
        AccountLoginState.INITIAL.value
    )
    /**
     * Set once by createRecord and replaced with a fresh random UUID by markNeedsRelogin.
     */
    var applicationId: String by LateInitProperty(FieldArgs(this, -2L, true, false, false), TypeConverters.getStringConverter())
    var authToken: String? by ListPreference(FieldArgs(this, -3L, true, true, false), TypeConverters.getStringConverter())
    var trackingId: String by StringPreference(FieldArgs(this, -4L, true, false, false), "")
    var deviceId: String by StringPreference(FieldArgs(this, -100L, true, false, false), "<no-id>")
    /**
     * Kept as an encoded string, decoded on read. The setter is private, so only this class and
     * its companion can assign it, as createRecord does.
     */
    var publicKey: PublicKey by MappedDelegate(FieldArgs(this, -101L, true, true, false), ::decodePublicKey, ::encodePublicKey, TypeConverters.getStringConverter())
        private set
    var privateKey: PrivateKey by MappedDelegate(FieldArgs(this, -102L, true, true, false), ::decodePrivateKey, ::encodePrivateKey, TypeConverters.getStringConverter())
        private set
    /**
     * A stored null reads as null. A string that fails decoding is logged and also reads as null
     * instead of throwing.
     */
    var accountPublicKey: PublicKey? by MappedDelegate2(
        FieldArgs(this, -103L, true, true, false),
        { encoded64: String? ->
            encoded64?.let {
                try {
                    decodePublicKey(encoded64)
                } catch (apiException: GeneralSecurityException) {
                    Logger.logError(apiException, "UnsyncedDataRecord: Error in key <-> base64 conversion")
                    null
                }
            }
        },
        { publicKey: PublicKey? -> publicKey?.let { encodePublicKey(it) } },
        TypeConverters.getStringConverter()
    )
    var invitationCode: String? by ListPreference(FieldArgs(this, -211L, true, true, false), TypeConverters.getStringConverter())
    var reactivationCampaign: String? by ListPreference(FieldArgs(this, -212L, true, true, false), TypeConverters.getStringConverter())

    var manifestVersion: Long by LongPreference(FieldArgs(this, -251L, true, false, false), 0L)

    /**
     * The three writes share one beginUpdate/endUpdate bracket under the state's lock, and the
     * finally block still ends the update if a write throws.
     */
    fun markVerified(authToken: String, trackingId: String) {
        val manifest = state
        synchronized(manifest.lock) {
            manifest.beginUpdate(true, 10000)
            try {
                this.authToken = authToken
                this.trackingId = trackingId
                localState = AccountLoginState.VERIFIED
            } finally {
                manifest.endUpdate(null)
            }
        }
    }

    /**
     * Clears the token, blanks trackingId and issues a new applicationId, so isSignedIn returns
     * false afterwards.
     */
    fun markNeedsRelogin() {
        val manifest = state
        synchronized(manifest.lock) {
            manifest.beginUpdate(true, 10000)
            try {
                authToken = null
                trackingId = ""
                localState = AccountLoginState.RELOGIN
                applicationId = UUID.randomUUID().toString()
            } finally {
                manifest.endUpdate(null)
            }
        }
    }

    /**
     * Both conditions are required: a VERIFIED state with a null or empty token still gives false.
     */
    fun isSignedIn(): Boolean = localState == AccountLoginState.VERIFIED && authToken.isNullOrEmpty().not()

    companion object {
        fun createRecord(deviceId: String): UnsyncedDataRecord {
            // Calls regenerateId before any field is written.
            val record = UnsyncedDataRecord().apply { regenerateId() }

            record.applicationId = UUID.randomUUID().toString()
            with(generateKeyPair()) {
                record.privateKey = private
                record.publicKey = public
            }

            record.deviceId = deviceId

            return record
        }
    }

    /**
     * Returns the same constant string every time instead of a random value.
     */
    override fun randomId() = "__unsynced_record"

}
