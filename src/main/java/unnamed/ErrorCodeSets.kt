/*
 * Groups fixed sets of HTTP status codes with Gson-mapped server bodies for errors and for
 * responses carrying album and owner ids. Each body class keeps its JSON fields private and gives
 * every constructor parameter a default, so Kotlin generates a no-argument constructor and a field
 * absent from the JSON keeps its default. Each class defines field-by-field equals, a
 * 31-multiplier hashCode over the same fields and a toString. ApiError's companion turns a
 * Retrofit HttpException into an ApiError and falls back to a default instance.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import retrofit2.HttpException

object ErrorCodeSets {
    /**
     * The sets overlap: 403 is in four of the six and 401 in three, so one status can match
     * several checks at once.
     */
    val badRequestForbiddenExpectationFailedCodes = setOf(400, 403, 417)
    val badRequestForbiddenCodes = setOf(400, 403)
    val unauthorizedForbiddenLockedCodes = setOf(401, 403, 423)
    val unauthorizedForbiddenNotFoundCodes = setOf(401, 403, 404)

    val notFoundCodes = setOf(404)
    val unauthorizedLockedCodes = setOf(401, 423)

    /**
     * A code of -1 means either no usable error body was parsed or the parsed JSON had no code
     * field.
     */
    class ApiError(
        @field:SerializedName("code")
        private val code: Int = -1,
        @field:SerializedName("type")
        private val type: String = "",
        @field:SerializedName("message")
        private val message: String = ""
    ) {
        fun getCode(): Int {
            return code
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ApiError) return false

            if (code != other.code) return false
            if (type != other.type) return false
            if (message != other.message) return false

            return true
        }

        // With code 404 and empty type and message, the hash is (404 × 31 + 0) × 31 + 0 = 388244,
        // since an empty string hashes to 0, and equal instances hash alike because both methods
        // use the same three fields.
        override fun hashCode(): Int {
            var result = code
            result = 31 * result + type.hashCode()
            result = 31 * result + message.hashCode()
            return result
        }

        // Labels the output Error rather than ApiError.
        override fun toString(): String {
            return "Error(code=$code, type=$type, message=$message)"
        }

        companion object ApiErrorFactory {
            /**
             * A missing response, a missing body, a parse exception or a null Gson result all
             * produce the default ApiError. Only fromJson is inside runCatching, so an IOException
             * from reading the body reaches the caller.
             */
            fun parseError(error: HttpException): ApiError {
                val errorJsonString = error
                    .response()
                    ?.errorBody()
                    ?.string()
                return if (errorJsonString != null) {
                    runCatching {
                        Gson().fromJson(errorJsonString, ApiError::class.java)
                    }.getOrNull() ?: ApiError()
                } else {
                    ApiError()
                }
            }
        }
    }

    class CreateResponse(@field:SerializedName("album_id") private var albumId: String = "", @field:SerializedName("owner_id") private var ownerId: String = "", @field:SerializedName("collaboration_mode") private var collaborationMode: Int? = null) {
        /**
         * Null when the JSON had no collaboration_mode, whereas CollaborationResponse falls back
         * to 0 for the same field.
         */
        val serverCollaborationCode: Int?
            get() = collaborationMode

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CreateResponse) return false

            if (albumId != other.albumId) return false
            if (ownerId != other.ownerId) return false
            if (collaborationMode != other.collaborationMode) return false

            return true
        }

        override fun hashCode(): Int {
            var result = albumId.hashCode()
            result = 31 * result + ownerId.hashCode()
            // A null mode contributes 0 to the hash.
            result = 31 * result + (collaborationMode?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "CreateResponse(albumId=$albumId, ownerId=$ownerId, serverCollaborationCode=$collaborationMode)"
        }
    }

    class CollaborationResponse(
        @field:SerializedName("album_id") private var albumId: String = "",
        @field:SerializedName("owner_id") private var ownerId: String = "",
        @field:SerializedName("collaboration_mode") private var collaborationMode: Int = 0
    ) {

        val serverCollaborationCode: Int
            get() = collaborationMode

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CollaborationResponse) return false

            if (albumId != other.albumId) return false
            if (ownerId != other.ownerId) return false
            if (collaborationMode != other.collaborationMode) return false

            return true
        }

        override fun hashCode(): Int {
            var result = albumId.hashCode()
            result = 31 * result + ownerId.hashCode()
            // The Int field is added directly as its own hash.
            result = 31 * result + collaborationMode
            return result
        }

        override fun toString(): String {
            return "CollaborationResponse(albumId=$albumId, ownerId=$ownerId, serverCollaborationCode=$collaborationMode)"
        }
    }

    class ChatModeResponse(
        @field:SerializedName("album_id") private var albumId: String = "",
        @field:SerializedName("owner_id") private var ownerId: String = "",
        @field:SerializedName("chat_mode") private var chatMode: Int = 0
    ) {

        /**
         * Returns the raw integer from chat_mode, 0 when absent; nothing here maps it to a
         * ChatMode.
         */
        val chatModeCode: Int
            get() = chatMode

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ChatModeResponse) return false

            if (albumId != other.albumId) return false
            if (ownerId != other.ownerId) return false
            if (chatMode != other.chatMode) return false

            return true
        }

        override fun hashCode(): Int {
            var result = albumId.hashCode()
            result = 31 * result + ownerId.hashCode()
            result = 31 * result + chatMode
            return result
        }

        override fun toString(): String {
            return "ChatModeResponse(albumId=$albumId, ownerId=$ownerId, serverChatModeCode=$chatMode)"
        }
    }

    /**
     * Both ids are empty strings when the JSON omits them.
     */
    class JoinResponse(
        @field:SerializedName("album_id")
        private var albumId: String = "",
        @field:SerializedName("owner_id")
        private var ownerId: String = ""
    ) {
        fun getAlbumId(): String {
            return albumId
        }

        fun getOwnerId(): String {
            return ownerId
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is JoinResponse) return false

            if (albumId != other.albumId) return false
            if (ownerId != other.ownerId) return false

            return true
        }

        override fun hashCode(): Int {
            var result = albumId.hashCode()
            result = 31 * result + ownerId.hashCode()
            return result
        }

        override fun toString(): String {
            return "JoinResponse(albumId=$albumId, ownerId=$ownerId)"
        }
    }

    /**
     * expiresAt is 0 and reusable is false when the JSON omits them.
     */
    class InviteCodeResponse(
        @field:SerializedName("code") private var code: String = "",
        @field:SerializedName("expires_at") private var expiresAt: Long = 0L,
        @field:SerializedName("reusable") private var reusable: Boolean = false
    ) {
        fun getCode(): String {
            return code
        }

        fun getExpiresAt(): Long {
            return expiresAt
        }

        fun isReusable(): Boolean {
            return reusable
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is InviteCodeResponse) return false

            if (code != other.code) return false
            if (expiresAt != other.expiresAt) return false
            if (reusable != other.reusable) return false

            return true
        }

        override fun hashCode(): Int {
            var result = code.hashCode()
            // Long and Boolean hash through their own hashCode, so reusable adds 1231 when true
            // and 1237 when false.
            result = 31 * result + expiresAt.hashCode()
            result = 31 * result + reusable.hashCode()
            return result
        }

        override fun toString(): String {
            return "InviteCodeResponse(code=$code, expiresAt=$expiresAt, isReusable=$reusable)"
        }
    }

}
