/*
 * Ties a successful strong-biometric check to a keystore AES key that protects this app's own
 * account applicationId. The encryption run creates a fresh key and shows the prompt with a
 * cipher. On success it encrypts the id read from the account manifest and stores the Base64
 * ciphertext and IV in the "biometric" preferences. The decryption run re-inits a cipher with that
 * IV and, after the prompt, decrypts and compares with the current id, so it depends on an earlier
 * encryption run. Both report through onSuccess, onError or onCancel, and both accept the prompt
 * alone when isNougat() is false or no cipher comes back.
 */
package unnamed

import android.content.SharedPreferences
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import android.util.Base64
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import io.reactivex.Completable
import java.nio.charset.Charset
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

/**
 * Takes the activity that hosts the prompt and supplies strings and preferences, the lock settings
 * whose lock type names the decryption prompt's negative button, and the loader that yields the
 * account id.
 */
class BiometricHelper(
    private val activity: AppCompatActivity,
    private val lockScreenSettings: LockPreferences,
    private val accountManifestRepository: AccountManifestLoader,
) {

    /**
     * Asked only about strong biometrics, through the ONLY_BIOMETRIC constant.
     */
    private val biometricManager: BiometricManager = BiometricManager.from(activity)
    /**
     * Holds the ciphertext and IV under PREFS_ENCRYPTED_APP_ID and PREFS_ENCRYPTED_IV; only
     * authenticateForEncryption writes them and only authenticateForDecryption reads them.
     */
    private val preferences: SharedPreferences = activity.sharedPreferences("biometric")


    /**
     * Deletes any key under KEY_NAME and generates a new AES/CBC/PKCS7 key, so data encrypted
     * under the old key can no longer be decrypted; the new key needs user authentication and is
     * invalidated when a new biometric is enrolled.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    fun createBiometricKey(): SecretKey {
        val keystore = KeyStore.getInstance("AndroidKeyStore")
        keystore.load(null)
        if (keystore.getKey(KEY_NAME, null) != null) {
            keystore.deleteEntry(KEY_NAME)
        }

        val purposes = KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        val keyGenBuilder = KeyGenParameterSpec.Builder(KEY_NAME, purposes)
        keyGenBuilder.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
        keyGenBuilder.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
        keyGenBuilder.setUserAuthenticationRequired(true)
        keyGenBuilder.setInvalidatedByBiometricEnrollment(true)
        // Both branches require authentication for every use of the key: a timeout of 0 with
        // strong biometrics when isR() is true, a duration of -1 otherwise.
        if (isR()) {
            keyGenBuilder.setUserAuthenticationParameters(0, KeyProperties.AUTH_BIOMETRIC_STRONG)
        } else {
            keyGenBuilder.setUserAuthenticationValidityDurationSeconds(-1)
        }
        val keyGen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        keyGen.init(keyGenBuilder.build())
        return keyGen.generateKey()
    }

    /**
     * Returns an uninitialised cipher whose mode and padding match the key's settings; callers
     * must init it with the key before passing it to the prompt.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    fun getCipher(): Cipher {
        return Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" +
                KeyProperties.BLOCK_MODE_CBC + "/" +
                KeyProperties.ENCRYPTION_PADDING_PKCS7)
    }

    /**
     * A success code gives AVAILABLE and no enrolled biometrics gives NOT_ENABLED; every other
     * code, such as missing hardware, gives NOT_AVAILABLE.
     */
    fun getAvailability(): Availability {
        return when (biometricManager.canAuthenticate(ONLY_BIOMETRIC)) {
            BiometricManager.BIOMETRIC_SUCCESS -> Availability.AVAILABLE
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> Availability.NOT_ENABLED
            else -> Availability.NOT_AVAILABLE
        }
    }

    /**
     * Shows the prompt and, on success, encrypts the own account's applicationId with the cipher
     * the prompt unlocked, then stores ciphertext and IV.
     */
    fun authenticateForEncryption(
        onSuccess: () -> Unit,
        onError: (BiometricFailure) -> Unit,
        onCancel: () -> Unit,
    ) {
        // NOT_ENABLED and NOT_AVAILABLE are both reported as NONE_ENROLLED, and no prompt is
        // shown.
        if (getAvailability() != Availability.AVAILABLE) {
            onError(BiometricFailure.NONE_ENROLLED)
            return
        }

        val biometricPrompt = BiometricPrompt(
            activity,
            object : BiometricPrompt.AuthenticationCallback() {

                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    // System, user and negative-button cancellation all map to onCancel.
                    when (errorCode) {
                        BiometricPrompt.ERROR_USER_CANCELED, BiometricPrompt.ERROR_CANCELED, BiometricPrompt.ERROR_NEGATIVE_BUTTON -> onCancel()
                        // Lockout after repeated failed attempts becomes TOO_MANY_ATTEMPTS; any
                        // code not listed here collapses to OTHER.
                        BiometricPrompt.ERROR_LOCKOUT -> onError(BiometricFailure.TOO_MANY_ATTEMPTS)
                        BiometricPrompt.ERROR_NO_BIOMETRICS -> onError(BiometricFailure.NONE_ENROLLED)
                        else -> onError(BiometricFailure.OTHER)
                    }
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)

                    // The safe call skips haptic feedback when the content view is absent.
                    activity.findViewById<View>(android.R.id.content)?.performHapticFeedback(
                        HapticFeedbackConstants.VIRTUAL_KEY
                    )

                    // The manifest is read only after authentication succeeds, so a failed or
                    // cancelled prompt never loads it.
                    accountManifestRepository.manifestV2Single()
                        .subscribeSingle { accountList ->
                            val appId = accountList.getOwnAccountRecord().applicationId
                            // Null when the prompt was started without a CryptoObject, as in the
                            // fallback branches below.
                            val cipher = result.cryptoObject?.cipher

                            // Any exception thrown inside the Completable, from doFinal or from
                            // the preference write, reaches the error lambda and is reported as
                            // ENCRYPTION_MISMATCH.
                            if (isNougat() && cipher != null) {
                                // Only encrypt if cipher is available
                                Completable.fromCallable {
                                    val encoding = Charset.defaultCharset()
                                    // doFinal works only now that authentication has unlocked the
                                    // key. The default charset used here must match the one used
                                    // to decode in authenticateForDecryption.
                                    val encrypted = cipher.doFinal(appId.toByteArray(encoding))
                                    val savedEncryptedString = Base64.encodeToString(encrypted, 0)
                                    // The cipher picks the IV at init in encrypt mode. CBC
                                    // decryption needs that same IV, so it is stored beside the
                                    // ciphertext.
                                    val ivString = Base64.encodeToString(cipher.iv, 0)

                                    val editor: SharedPreferences.Editor = preferences.edit()
                                    editor.putString(PREFS_ENCRYPTED_APP_ID, savedEncryptedString)
                                    editor.putString(PREFS_ENCRYPTED_IV, ivString)
                                    editor.apply()
                                }.subscribeCompletableWithError(
                                    { onSuccess() },
                                    { onError(BiometricFailure.ENCRYPTION_MISMATCH) }
                                )
                            } else {
                                // Biometric auth success without encryption (doesn't write to preferences)
                                onSuccess()
                            }
                        }
                }
            }
        )

        // Limits the prompt to strong biometrics, as getAvailability does; the cancel button comes
        // back as ERROR_NEGATIVE_BUTTON and so calls onCancel.
        val promptInfo: BiometricPrompt.PromptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(activity.getString(R.string.biometric_authenticate_text))
            .setSubtitle(activity.getString(R.string.biometric_needed))
            .setNegativeButtonText(activity.getString(R.string.cancel))
            .setAllowedAuthenticators(ONLY_BIOMETRIC)
            .build()

        if (!isNougat()) {
            // Fall back to authentication without a crypto object
            biometricPrompt.authenticate(promptInfo)
            return
        }

        // If key creation or init throws, the prompt still runs without a CryptoObject; the
        // success callback then sees a null cipher and calls onSuccess without storing anything.
        try {
            val secretKey = createBiometricKey()
            val cipher = getCipher()
            cipher.init(Cipher.ENCRYPT_MODE, secretKey)
            biometricPrompt.authenticate(
                promptInfo,
                BiometricPrompt.CryptoObject(cipher)
            )
        } catch (e: Exception) {
            // Default if Exception
            biometricPrompt.authenticate(promptInfo)
        }
    }

    /**
     * Inits a decrypt cipher from the keystore key and the stored IV and shows the prompt with it.
     * It then decrypts the stored ciphertext and succeeds only if the result equals the current
     * own applicationId.
     */
    fun authenticateForDecryption(
        onSuccess: () -> Unit,
        onError: (BiometricFailure) -> Unit,
        onCancel: () -> Unit,
    ) {
        // Uses the same availability gate as authenticateForEncryption.
        if (getAvailability() != Availability.AVAILABLE) {
            onError(BiometricFailure.NONE_ENROLLED)
            return
        }

        val biometricPrompt = BiometricPrompt(
            activity,
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    when (errorCode) {
                        BiometricPrompt.ERROR_USER_CANCELED, BiometricPrompt.ERROR_CANCELED, BiometricPrompt.ERROR_NEGATIVE_BUTTON -> onCancel()
                        BiometricPrompt.ERROR_LOCKOUT -> onError(BiometricFailure.TOO_MANY_ATTEMPTS)
                        BiometricPrompt.ERROR_NO_BIOMETRICS -> onError(BiometricFailure.NONE_ENROLLED)
                        else -> onError(BiometricFailure.OTHER)
                    }
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    activity.findViewById<View>(android.R.id.content)?.performHapticFeedback(
                        HapticFeedbackConstants.VIRTUAL_KEY
                    )

                    accountManifestRepository.manifestV2Single()
                        .subscribeSingle { accountList ->
                            val appId = accountList.getOwnAccountRecord().applicationId
                            val cipher = result.cryptoObject?.cipher

                            if (isNougat() && cipher != null) {
                                // Decryption errors such as bad padding from a wrong key or IV go
                                // the same way as a mismatch: to the error lambda as
                                // ENCRYPTION_MISMATCH.
                                Completable.fromCallable {
                                    val encoding = Charset.defaultCharset()
                                    val encryptedBytes =
                                        Base64.decode(preferences.getString(PREFS_ENCRYPTED_APP_ID, ""), 0)
                                    val decryptedString =
                                        String(cipher.doFinal(encryptedBytes), encoding)

                                    // If the manifest now returns an applicationId different from
                                    // the one encrypted earlier, the strings differ, and the throw
                                    // becomes ENCRYPTION_MISMATCH.
                                    if (decryptedString != appId) {
                                        throw IllegalStateException("Decrypted value does not match")
                                    }
                                }.subscribeCompletableWithError(
                                    { onSuccess() },
                                    { onError(BiometricFailure.ENCRYPTION_MISMATCH) }
                                )
                            } else {
                                // Biometric auth success without encryption (doesn't write to preferences)
                                onSuccess()
                            }
                        }
                }
            }
        )

        // The negative button text is built from the lock type's name resource; pressing that
        // button arrives as ERROR_NEGATIVE_BUTTON and calls onCancel.
        val lockTypeString: String = activity.getString(lockScreenSettings.lockType.nameRes)
        val promptInfo: BiometricPrompt.PromptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(activity.getString(R.string.biometric_decrypt_text))
            .setNegativeButtonText(activity.getString(R.string.biometric_decrypt_description, lockTypeString))
            .setAllowedAuthenticators(ONLY_BIOMETRIC)
            .build()

        if (!isNougat()) {
            // Fall back to authentication without a crypto object
            biometricPrompt.authenticate(promptInfo)
            return
        }

        try {
            // Must be the IV saved by the last successful encryption, or the first decrypted block
            // comes out wrong.
            val ivString = Base64.decode(preferences.getString(PREFS_ENCRYPTED_IV, ""), 0)
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            keyStore.load(null)
            val key = keyStore.getKey(KEY_NAME, null)
            val cipher = getCipher()
            // After a new biometric is enrolled, init throws KeyPermanentlyInvalidatedException
            // here, because the key was built with setInvalidatedByBiometricEnrollment(true).
            cipher.init(
                Cipher.DECRYPT_MODE, key,
                IvParameterSpec(ivString)
            )
            biometricPrompt.authenticate(promptInfo, BiometricPrompt.CryptoObject(cipher))
        } catch (e: Exception) {
            // An invalidated key is reported as ENROLLED_CHANGED without a prompt. Any other
            // failure is reported as OTHER without a prompt.
            if (e is KeyPermanentlyInvalidatedException) {
                onError(BiometricFailure.ENROLLED_CHANGED)
            } else {
                onError(BiometricFailure.OTHER)
            }
        }
    }

    /**
     * Shared by key creation, lookup and deletion, by both prompts and by the preference reads and
     * writes.
     */
    companion object {
        // Vars
        private const val KEY_NAME = "Biometric Key"
        /**
         * The same authenticator set is used for availability checks and for both prompts, so they
         * agree on what counts as enrolled.
         */
        private const val ONLY_BIOMETRIC =
            BiometricManager.Authenticators.BIOMETRIC_STRONG

        // Prefs
        private const val PREFS_ENCRYPTED_IV = "ENCRYPTED_IV"
        private const val PREFS_ENCRYPTED_APP_ID = "ENCRYPTED_APP_ID"

    }

    /**
     * Removes only the keystore key, and only when isNougat() is true. The stored ciphertext and
     * IV stay in preferences, so a later decryption run has no key to init its cipher with.
     */
    fun deleteBiometricKey() {
        if (isNougat()) {
            // runCatching discards any keystore exception, so the caller is not told whether the
            // deletion happened.
            runCatching {
                val keystore = KeyStore.getInstance("AndroidKeyStore")
                keystore.load(null)
                if (keystore.getKey(KEY_NAME, null) != null) {
                    keystore.deleteEntry(KEY_NAME)
                }
            }
        }
    }
}
