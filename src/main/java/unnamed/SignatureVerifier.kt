package unnamed

import android.util.Base64
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec

/**
 * isSignatureValid returns false for any empty argument without decoding anything, while malformed
 * Base64 throws IllegalArgumentException rather than returning false.
 */
object SignatureVerifier {

    /**
     * Generates a PublicKey instance from a string containing the
     * Base64-encoded public key.
     *
     * @param publicKeyBase64 - Base64-encoded public key
     * @return PublicKey instance
     * @throws IllegalStateException
     */
    private fun decodePublicKey(publicKeyBase64: String): PublicKey {
        try {
            val decodedKey = Base64.decode(publicKeyBase64, Base64.DEFAULT)
            val keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM)
            // Expects an X.509 SubjectPublicKeyInfo encoding; any other key format raises
            // InvalidKeySpecException.
            return keyFactory.generatePublic(X509EncodedKeySpec(decodedKey))
        } catch (e: InvalidKeySpecException) {
            // A badly formed key is reported as IllegalStateException, not as an invalid
            // signature.
            throw IllegalStateException(e)
        } catch (e: NoSuchAlgorithmException) {
            // "RSA" is guaranteed to be available.
            throw RuntimeException(e)
        }
    }

    /**
     * Verifies that the signature matches the computed signature on the data.
     * Returns true if the data is correctly signed.
     *
     * @param publicKey64 Base64-encoded public key
     * @param signedData  signed data
     * @param signature64 Base64-encoded signature
     * @return true if the data and signature match
     * @throws IllegalArgumentException if the public key or the signature is malformed
     */
    fun isSignatureValid(
        publicKey64: String,
        signedData: String,
        signature64: String
    ) = publicKey64.isNotEmpty()
            && signedData.isNotEmpty()
            && signature64.isNotEmpty()
            && verifySignature(decodePublicKey(publicKey64), signedData, signature64)

    /**
     * Verifies that the data was signed with the given signature.
     *
     * @param publicKey       the public key
     * @param signedData      the signed string
     * @param signatureBase64 the signature of `signedData`, encoded in Base64.
     * @return true if the signature is valid.
     */
    private fun verifySignature(
        publicKey: PublicKey,
        signedData: String,
        signatureBase64: String
    ): Boolean {
        // Decoded outside the try, so bad Base64 here escapes as IllegalArgumentException.
        val signature = Base64.decode(signatureBase64, Base64.DEFAULT)

        try {
            val sig = Signature.getInstance(SIGNATURE_ALGORITHM)
            sig.initVerify(publicKey)
            // toByteArray encodes as UTF-8, so the data must have been signed over its UTF-8
            // bytes.
            sig.update(signedData.toByteArray())
            return sig.verify(signature)
        } catch (e: NoSuchAlgorithmException) {
            throw RuntimeException(e)
        } catch (e: SignatureException) {
            throw IllegalStateException(e)
        } catch (e: InvalidKeyException) {
            throw IllegalStateException(e)
        }
    }

    private const val KEY_FACTORY_ALGORITHM = "RSA"
    /**
     * Must match the algorithm the signer used; signatures made any other way fail to verify.
     */
    private const val SIGNATURE_ALGORITHM = "SHA1withRSA"
}
