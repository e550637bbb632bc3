/*
 * Keeps a small string key-value identity record as a JSON object, stored AES-encrypted in a
 * hidden file under the app root. The constructor loads and decrypts the file once. Each setter
 * changes the in-memory object and writes the whole object back at once. Under scoped storage
 * nothing is read or written, so values last only as long as this instance.
 */
package unnamed

import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.galtetor.app.App
import com.galtetor.core.utilities.FileUtils
import java.io.File

class PersistentIdentityStore : IdentityStore {
    private val identityFile: File = File(App.rootDir, ".identity")

    /**
     * Starts empty, so a missing, unreadable or corrupt file leaves an empty store instead of
     * failing construction.
     */
    private var identityStore: JsonObject = JsonObject()

    init {
        try {
            if (!App.useScopedStorage &&
                identityFile.exists() && identityFile.canRead()) {
                val encryptedData: ByteArray = FileUtils.readFileBytes(identityFile)

                try {
                    // Decryption and parsing share one try, so a failure at either step keeps the
                    // previous empty object and is only logged.
                    val data = AesCipher.decrypt(encryptedData)
                    identityStore = JsonParser.parseString(String(data, Charsets.UTF_8)).asJsonObject
                } catch (e: IllegalStateException) {
                    Logger.report("Failed to decrypt persistent identity store: ${e.localizedMessage}")
                } catch (e: JsonParseException) {
                    Logger.report("Failed to parse decrypted persistent identity store: ${e.localizedMessage}")
                } catch (e: Exception) {
                    Logger.report("Failed to load identity store: ${e.localizedMessage}")
                }
            }
        } catch (e: Exception) {
            Logger.report("Unable to read identity file ${e.localizedMessage}")
        }
    }

    override var email: String?
        get() = getValue("email")
        set(value) {
            putValue("email", value)
        }

    /**
     * Stored as the string "true" or "false". A missing key reads as false.
     */
    override var androidChangesConsent: Boolean
        get() = getValue("androidChangesConsent") == "true"
        set(value) = putValue("androidChangesConsent", value.toString())

    /**
     * Returns null when the key is absent.
     */
    fun getValue(key: String): String? = identityStore[key]?.asString

    /**
     * Passing null deletes the key instead of storing a JSON null, so getValue returns null for it
     * afterwards.
     */
    fun putValue(key: String, value: String?) {
        if (value == null) {
            identityStore.remove(key)
        } else {
            identityStore.addProperty(key, value)
        }
        persist()
    }

    /**
     * Synchronized so that two saves cannot interleave their writes and read-back checks on the
     * same file.
     */
    @Synchronized
    fun persist() {
        if (App.useScopedStorage) {
            return
        }

        try {
            val data = identityStore.toString().toByteArray(Charsets.UTF_8)
            val encrypted = AesCipher.encrypt(data)

            // After writing, the file is read back and its hash is compared with the hash of the
            // encrypted bytes, so a partial or failed write is reported. The in-memory state is
            // kept either way.
            if (!FileUtils.writeBytesQuietly(identityFile, encrypted) ||
                ByteHasher.hash(FileUtils.readFileBytes(identityFile)) != ByteHasher.hash(encrypted)) {
                Logger.report("Failed to write encrypted persistent identity store to disk")
            }
        } catch (e: IllegalStateException) {
            Logger.report("Failed to save encrypted persistent identity store: ${e.localizedMessage}")
        }
    }
}
