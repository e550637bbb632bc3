/*
 * Derives a build identifier for the installed APK by reading the SHA-1 signature from each dex
 * header and XOR-combining them. computeBuildId starts from classes.dex and folds in classes2.dex,
 * classes3.dex and so on until an entry is missing or invalid. getBuildIdHex wraps this so that
 * any thrown error becomes null.
 */
package unnamed

import android.content.pm.ApplicationInfo
import androidx.annotation.VisibleForTesting
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

object DexBuildIdReader {

    fun getBuildIdHex(appInfo: ApplicationInfo): String? = try {
        readApkBuildId(appInfo)?.let {
            it.toHexString()
        }
    } catch (t: Throwable) {
        null
    }

    private fun readApkBuildId(appInfo: ApplicationInfo): ByteArray? {
        val apkFile = File(appInfo.sourceDir)
        if (!apkFile.canRead()) {
            return null
        }

        return computeBuildId(apkFile)
    }

    @VisibleForTesting
    fun computeBuildId(apk: File): ByteArray? {
        val zipFile = ZipFile(apk, ZipFile.OPEN_READ)
        try {
            // Without a valid primary dex there is no identifier, while a gap or an invalid
            // secondary dex only ends the fold early.
            var dexEntry = zipFile.getEntry("classes.dex") ?: return null
            val buildId = readDexSignature(zipFile, dexEntry) ?: return null
            var dex = 2
            while (true) {
                dexEntry = zipFile.getEntry("classes${dex}.dex") ?: break
                val sig = readDexSignature(zipFile, dexEntry) ?: break
                xorInto(buildId, sig)
                dex++
            }
            return buildId
        } finally {
            zipFile.close()
        }
    }

    private fun readDexSignature(zipFile: ZipFile, dexEntry: ZipEntry): ByteArray? {
        zipFile.getInputStream(dexEntry).use { input ->
            val header = ByteArray(32)
            // A single read call that returns fewer than 32 bytes is treated as having no
            // signature.
            if (input.read(header, 0, 32) < 32) return null
            return extractSignature(header)
        }
    }

    @VisibleForTesting
    fun extractSignature(header: ByteArray): ByteArray? {
        if (!isDexMagic(header)) return null
        // Bytes 12 to 31 of a dex header hold its 20-byte SHA-1 signature.
        return header.copyOfRange(12, 32)
    }

    private fun xorInto(buildId: ByteArray, signature: ByteArray) {
        for (i in buildId.indices) {
            // Both arrays are 20 bytes long, so the indices stay within the signature.
            buildId[i] = (buildId[i].toInt() xor signature[i].toInt()).toByte()
        }
    }

    private fun isDexMagic(header: ByteArray): Boolean {
        // "dex\n" magic followed by a NUL-terminated version string
        return (header[0].toInt() and 0xFF) == 'd'.toInt()
                && (header[1].toInt() and 0xFF) == 'e'.toInt()
                && (header[2].toInt() and 0xFF) == 'x'.toInt()
                && (header[3].toInt() and 0xFF) == '\n'.toInt()
                && (header[7].toInt() and 0xFF) == 0
    }
}
