/*
 * Computes SHA-256 digests of package signing certificates and formats them as colon-separated
 * uppercase hex. getSignatureHash hashes only the first signature of the calling app, while
 * getSignatureHashes hashes every signature of a named package. Both pass the digests through
 * toHex and throw NameNotFoundException when the signatures array is null.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * Utilities relating to signature hashes
 */
class SignatureHashes {

    companion object {
        /**
         * @return SHA-256 signature hash of current app
         * @throws PackageManager.NameNotFoundException if signature couldn't be determined
         */
        @Throws(PackageManager.NameNotFoundException::class, NoSuchAlgorithmException::class)
        fun getSignatureHash(context: Context): String {
            val md = MessageDigest.getInstance("SHA-256")
            val signatures = context.packageManager.getPackageInfo(context.packageName,
                    PackageManager.GET_SIGNATURES).signatures ?: throw PackageManager.NameNotFoundException("Package signature error")
            val signature: Signature = signatures[0] ?: throw PackageManager.NameNotFoundException("Package signature error")
            return toHex(md.digest(signature.toByteArray()))
        }

        /**
         * @return SHA-256 signature hashes of provided package
         * @throws PackageManager.NameNotFoundException if signature couldn't be determined
         */
        @SuppressLint("PackageManagerGetSignatures")
        @Throws(PackageManager.NameNotFoundException::class, NoSuchAlgorithmException::class)
        fun getSignatureHashes(context: Context, packageName: String): List<String> {
            val md = MessageDigest.getInstance("SHA-256")
            val signatures = context.packageManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES).signatures
            // digest() resets the MessageDigest after each call, so one instance can hash every
            // signature in turn.
            return signatures?.map { toHex(md.digest(it.toByteArray())) } ?: throw PackageManager.NameNotFoundException("Package signature error")
        }

        fun toHex(bytes: ByteArray): String {
            val hexArray = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F')
            // Each byte takes two hex characters, with a colon between bytes, so 32 bytes give
            // 32*3-1 = 95 characters.
            val hexChars = CharArray(bytes.size * 3 - 1)
            for (j in bytes.indices) {
                // Masking maps negative bytes into 0..255, so byte -1 becomes 255 and is written
                // as "FF".
                val v = bytes[j].toInt() and 0xFF
                hexChars[j * 3] = hexArray[v / 16]
                hexChars[j * 3 + 1] = hexArray[v % 16]
                // No colon follows the last byte, so bytes 0x0A and 0xFF become "0A:FF".
                if (j < bytes.size - 1) {
                    hexChars[j * 3 + 2] = ':'
                }
            }
            return String(hexChars)
        }
    }
}
