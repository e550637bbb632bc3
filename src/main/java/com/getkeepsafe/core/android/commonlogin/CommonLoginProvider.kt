/*
 * Shares two stored strings, a login file and an email, with other packages through a
 * ContentProvider, keeping them in the FILE_COMMON_LOGIN shared preferences. Both query and update
 * first call isCallingPackageTrusted and throw IllegalAccessException when it returns false. If
 * the check passes, query reads both preferences into a one-row cursor and update writes both
 * values from the incoming ContentValues. The FIELD_ names serve as cursor columns and
 * ContentValues keys, while the KEY_ names are the preference keys.
 */
package com.getkeepsafe.core.android.commonlogin

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import androidx.core.content.edit
import java.security.NoSuchAlgorithmException
import java.util.Objects
import unnamed.Logger2
import unnamed.SignatureHashes
import unnamed.sharedPreferences

class CommonLoginProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        return true
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        // The check runs before any preference access, so a caller that fails it gets an exception
        // and no data.
        if (!isCallingPackageTrusted(this.callingPackage, context)) {
            throw IllegalAccessException()
        }

        val matrixCursor = MatrixCursor(arrayOf(FIELD_COMMON_LOGIN_FILE, FIELD_EMAIL))

        // If the context, the preferences or the stored key is missing, this is null and the row
        // still carries null in that column.
        val partialFileContent = context?.let { localContext ->
            localContext.sharedPreferences(FILE_COMMON_LOGIN)?.let { prefs ->
                prefs.getString(KEY_COMMON_LOGIN_FILE, null)
            }
        }

        val email = context?.let { localContext ->
            localContext.sharedPreferences(FILE_COMMON_LOGIN)?.let { prefs ->
                prefs.getString(KEY_EMAIL, null)
            }
        }

        // The cursor always has exactly one row, even when nothing has been stored yet.
        matrixCursor.newRow()
                .add(FIELD_COMMON_LOGIN_FILE, partialFileContent)
                .add(FIELD_EMAIL, email)

        return matrixCursor
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        if (!isCallingPackageTrusted(this.callingPackage, this.context)) {
            throw IllegalAccessException()
        }

        context?.let { localContext ->
            localContext.sharedPreferences(FILE_COMMON_LOGIN)?.let { prefs ->
                prefs.edit {
                    // A field absent from values passes null to putString, which in
                    // SharedPreferences removes that key.
                    putString(KEY_COMMON_LOGIN_FILE, values?.getAsString(FIELD_COMMON_LOGIN_FILE))
                    putString(KEY_EMAIL, values?.getAsString(FIELD_EMAIL))
                }
            }
        }

        if (Logger2.loggerCount() > 0) {
            Logger2.log(null, "finished storing")
        }

        // Returns 1 even when the context or preferences were null and nothing was written.
        return 1
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return -1
    }

    @Throws(PackageManager.NameNotFoundException::class, NoSuchAlgorithmException::class)
    fun isCallingPackageTrusted(callingPackage: String?, context: Context?): Boolean {
        if (callingPackage == null) {
            return false
        }

        if (context == null) {
            return false
        }

        val thisSignatureHash = SignatureHashes.getSignatureHash(context)
        val otherSignatureHashes = SignatureHashes.getSignatureHashes(context, callingPackage)

        // A caller without any signature hashes is not trusted
        val trusted = if (Objects.isNull(otherSignatureHashes) || otherSignatureHashes.isEmpty()) {
            false
        } else {
            // Trusted only if every signature hash of the caller matches our own
            var isTrusted = true
            for (it in otherSignatureHashes) {
                if (it != thisSignatureHash) {
                    isTrusted = false
                    break
                }
            }
            isTrusted
        }

        return trusted
    }

    companion object {
        private const val FIELD_COMMON_LOGIN_FILE = "common_login_file"
        private const val FIELD_EMAIL = "email"
        /**
         * FILE_COMMON_LOGIN names the preferences file, and the KEY_ constants below are keys
         * inside it.
         */
        private const val FILE_COMMON_LOGIN = "file_common_login"
        private const val KEY_COMMON_LOGIN_FILE = "key_common_login_file"
        private const val KEY_EMAIL = "key_email"
    }
}
