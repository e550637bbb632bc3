/*
 * Builds and holds an enciphered key record. create accepts only a 32-byte key, copies it,
 * enciphers the copy with the chosen KeyType, hex-encodes the ciphertext and stamps the current
 * version and type id. The Gson annotations mark the four fields serialized as version, type-id,
 * hash and enciphered. equals, hashCode and toString compare and print the key array by content.
 */
package unnamed

import androidx.annotation.WorkerThread
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class KeyFile(val key: ByteArray, @field:Expose @field:SerializedName("version") val version: Long, @field:Expose @field:SerializedName("type-id") val typeId: Int,
        @field:Expose @field:SerializedName("hash") val unencryptedKeyHash: String, @field:Expose @field:SerializedName("enciphered") val encryptedKey: String) {

    /**
     * Resolves the stored id back to a KeyType; create stores type.id(), so this relies on fromId
     * and id() agreeing.
     */
    fun keyType(): KeyType = KeyType.fromId(typeId)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as KeyFile

        // Arrays compare by reference, so contentEquals is used here, and hashCode uses
        // contentHashCode to stay consistent with it.
        if (!key.contentEquals(other.key)) return false
        if (version != other.version) return false
        if (typeId != other.typeId) return false
        if (unencryptedKeyHash != other.unencryptedKeyHash) return false
        if (encryptedKey != other.encryptedKey) return false

        return true
    }

    override fun hashCode(): Int {
        var result = key.contentHashCode()
        result = 31 * result + version.hashCode()
        result = 31 * result + typeId
        result = 31 * result + unencryptedKeyHash.hashCode()
        result = 31 * result + encryptedKey.hashCode()
        return result
    }

    override fun toString(): String =
        "KeyFile(key=${key.contentToString()}, version=$version, typeId=$typeId, unencryptedKeyHash=$unencryptedKeyHash, encryptedKey=$encryptedKey)"

    companion object factory {
        fun currentVersion(): Long = 2

        @WorkerThread
        fun create(type: KeyType, key: ByteArray): KeyFile {
            // Exactly 32 bytes are required; a 16-byte key throws IllegalArgumentException ending
            // "Given, 16".
            require (key.size == 32) { "Bad key length! Given, ${key.size}" }

            // The KeyFile keeps its own array, so later writes to the caller's array do not change
            // it.
            val keyCopy = key.copyOf()
            check(key.contentEquals(keyCopy)) { "Key copy does not match the original key!" }

            val keyHash = Base64.encodeToString(keyCopy)
            ErrorLogger.info("Enciphering key with type ${type.name}")
            val encrypted = type.encipher(keyCopy)
            ErrorLogger.info("Enciphered key with type ${type.name}")
            // The !! turns a null encoder result into a NullPointerException.
            val encryptedString = Hex.encode(encrypted)!!
            return KeyFile(keyCopy, currentVersion(), type.id(), keyHash, encryptedString)
        }
    }
}
