/*
 * Fetches an image from a list of candidate URLs and saves it as a file under the cache directory,
 * returning the file with its detected MIME type. loadImageAsync wraps the work in a Single.
 * loadFirstAvailable expands the candidates with URLs found inside their query parameters and
 * tries each in order: http(s) URLs are downloaded with OkHttp, and data: URLs are decoded in
 * memory. Both paths write a temp file in browser_downloads, check its bytes with detectMimeType
 * (header type, then magic bytes, then URL extension), and rename it to a matching extension.
 */
package unnamed

import io.reactivex.Single
import java.io.File
import java.io.IOException
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.Base64
import java.util.Locale
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Utility for loading browser images from network and data URLs.
 */
class BrowserImageFetcher(
    private val cacheDir: File,
    private val httpClient: OkHttpClient
) {

    /**
     * Nothing runs until the Single is subscribed. fromCallable then does the blocking network and
     * file work on the caller's chosen scheduler and delivers any thrown error as the Single's
     * error.
     */
    fun loadImageAsync(
        candidateUrls: List<String>,
        userAgent: String?,
        refererUrl: String?,
        cookieHeaderProvider: (String) -> String?
    ): Single<BrowserDownloadedImage> {
        return Single.fromCallable {
            loadFirstAvailable(
                candidateUrls = candidateUrls,
                userAgent = userAgent,
                refererUrl = refererUrl,
                cookieHeaderProvider = cookieHeaderProvider
            )
        }
    }

    /**
     * Returns the first candidate that succeeds. Any failure is recorded and the loop moves on, so
     * only the last error becomes the cause of the final IllegalStateException.
     * cookieHeaderProvider is called once per http(s) attempt, with that exact URL.
     */
    private fun loadFirstAvailable(
        candidateUrls: List<String>,
        userAgent: String?,
        refererUrl: String?,
        cookieHeaderProvider: (String) -> String?
    ): BrowserDownloadedImage {
        val attempts = expandCandidateUrls(candidateUrls)
        // Blank entries and entries with other schemes are removed by normalization, so a list
        // made only of these fails here with IllegalArgumentException.
        require(attempts.isNotEmpty()) { "No image URL candidates were provided." }

        var lastError: Throwable? = null
        for (imageUrl in attempts) {
            try {
                return when {
                    imageUrl.startsWith("http://", ignoreCase = true) ||
                        imageUrl.startsWith("https://", ignoreCase = true) -> {
                        downloadImage(
                            imageUrl = imageUrl,
                            userAgent = userAgent,
                            refererUrl = refererUrl,
                            cookieHeader = cookieHeaderProvider(imageUrl)
                        )
                    }

                    imageUrl.startsWith("data:", ignoreCase = true) -> {
                        decodeDataUrl(imageUrl)
                    }

                    else -> {
                        // Expanded candidates all pass normalizeUrl, which admits only the
                        // prefixes above, so this branch acts as a guard.
                        throw IllegalArgumentException("Unsupported image URL scheme: $imageUrl")
                    }
                }
            } catch (throwable: Throwable) {
                lastError = throwable
            }
        }

        throw IllegalStateException("Failed to download image from provided URLs.", lastError)
    }

    private fun decodeDataUrl(dataUrl: String): BrowserDownloadedImage {
        // Requires something to follow the five-character data: prefix that is stripped below.
        require(dataUrl.length > 5) { "Malformed data URL." }
        val body = dataUrl.substring(5)
        val commaIndex = body.indexOf(',')
        // Without a comma there is no payload separator. An empty payload passes here and is
        // rejected by the empty-bytes check.
        require(commaIndex >= 0) { "Malformed data URL." }

        val metadata = body.take(commaIndex)
        val payload = body.substring(commaIndex + 1)
        val metadataParts = metadata.split(';').map { it.trim() }.filter { it.isNotEmpty() }
        val declaredMimeType = metadataParts
            .firstOrNull { it.contains('/') }
            ?.lowercase(Locale.US)
            ?: "*/*"
        require(MimeTypes.isImage(declaredMimeType)) {
            "Data URL does not contain an image."
        }

        val isBase64 = metadataParts.any { it.equals("base64", ignoreCase = true) }
        // Invalid base64 makes the decoder throw IllegalArgumentException, which
        // loadFirstAvailable records as a failed attempt.
        val imageBytes = if (isBase64) {
            Base64.getDecoder().decode(payload)
        } else {
            // '+' is escaped first so URLDecoder keeps it rather than turning it into a space. The
            // decoded text is then encoded as UTF-8 bytes.
            URLDecoder.decode(payload.replace("+", "%2B"), StandardCharsets.UTF_8.name()).toByteArray(StandardCharsets.UTF_8)
        }

        if (imageBytes.isEmpty()) {
            throw IOException("Data URL contains no image bytes.")
        }

        // The bytes go to disk before type detection because detectMimeType inspects the file
        // itself.
        val temporaryFile = createTempImageFile()
        temporaryFile.outputStream().use { output -> output.write(imageBytes) }
        // An image declared type is accepted unless the bytes start like HTML. Otherwise sniffing
        // decides, because extensionFromUrl yields nothing for a data URL.
        val mimeType = detectMimeType(
            outputFile = temporaryFile,
            headerMimeType = declaredMimeType,
            sourceUrl = dataUrl
        ) ?: run {
            temporaryFile.delete()
            throw IllegalStateException("Data URL payload is not an image.")
        }
        val finalFile = renameWithExtension(temporaryFile, mimeType, dataUrl)

        return BrowserDownloadedImage(file = finalFile, mimeType = mimeType)
    }

    private fun expandCandidateUrls(candidateUrls: List<String>): List<String> {
        return buildSet {
            candidateUrls
                .mapNotNull(::normalizeUrl)
                .forEach { url ->
                    add(url)
                    // URLs embedded in this URL's query are added right after it. This happens one
                    // level deep only: URLs inside those are not expanded again.
                    addAll(queryParamUrls(url))
                }
        }.toList()
    }

    private fun queryParamUrls(url: String): List<String> {
        // Data URLs and other non-http(s) values yield nothing.
        val httpUrl = url.toHttpUrlOrNull() ?: return emptyList()
        val values = mutableSetOf<String>()

        for (name in httpUrl.queryParameterNames) {
            for (value in httpUrl.queryParameterValues(name)) {
                extractUrls(value).forEach { values.add(it) }
            }
        }

        return values.toList()
    }

    private fun extractUrls(value: String?): List<String> {
        if (value.isNullOrBlank()) return emptyList()
        val decoded = safeUrlDecode(value)
        // Both the raw value and its decoded form are scanned, since the value may have been
        // encoded an extra time. The set collapses them when decoding changes nothing.
        val inputSet = linkedSetOf(value, decoded)
        val results = mutableSetOf<String>()

        inputSet.forEach { source ->
            normalizeUrl(source)?.let(results::add)
            URL_REGEX.findAll(source).forEach { matchResult ->
                val candidate = trimUrlPunctuation(matchResult.value)
                normalizeUrl(candidate)?.let(results::add)
            }
        }

        return results.toList()
    }

    private fun trimUrlPunctuation(input: String): String {
        return input.trimEnd('.', ',', ';', ')', ']', '}', '"', '\'')
    }

    /**
     * Sends a synchronous GET. Blank header values are not sent, and a referer that OkHttp cannot
     * parse as an http(s) URL is omitted.
     */
    private fun downloadImage(
        imageUrl: String,
        userAgent: String?,
        refererUrl: String?,
        cookieHeader: String?
    ): BrowserDownloadedImage {
        val requestBuilder = Request.Builder()
            .url(imageUrl)
            .get()

        userAgent?.takeIf(String::isNotBlank)?.let { requestBuilder.header("User-Agent", it) }
        refererUrl
            ?.takeIf(String::isNotBlank)
            ?.takeIf { it.toHttpUrlOrNull() != null }
            ?.let { requestBuilder.header("Referer", it) }
        cookieHeader?.takeIf(String::isNotBlank)?.let { requestBuilder.header("Cookie", it) }

        val request = requestBuilder.build()
        // execute blocks the calling thread. use closes the response on every exit, including the
        // throws below.
        val response = httpClient.newCall(request).execute()
        response.use { resp ->
            if (!resp.isSuccessful) {
                throw IOException("Image request failed with HTTP ${resp.code}.")
            }

            val body = resp.body ?: throw IOException("Image request returned no body.")
            // Parameters are dropped and the type is lowercased, so "Image/PNG; charset=x" becomes
            // image/png.
            val headerMimeType = normalizeMimeType(body.contentType()?.toString())

            val tempFile = createTempImageFile()
            // A failed copy removes the partial file before the error is rethrown.
            try {
                body.byteStream().use { input ->
                    tempFile.outputStream().use { output ->
                        input.copyTo(output)
                    }
                }
            } catch (e: Exception) {
                tempFile.delete()
                throw e
            }

            if (tempFile.length() <= 0L) {
                tempFile.delete()
                throw IOException("Image request downloaded zero bytes.")
            }

            val mimeType = detectMimeType(
                outputFile = tempFile,
                headerMimeType = headerMimeType,
                sourceUrl = imageUrl
            ) ?: run {
                tempFile.delete()
                throw IllegalStateException("Downloaded payload is not an image.")
            }

            // If renaming fails, the .tmp file itself is returned.
            val finalFile = renameWithExtension(tempFile, mimeType, imageUrl)
            return BrowserDownloadedImage(finalFile, mimeType)
        }
    }

    private fun normalizeMimeType(value: String?): String? {
        if (value == null) return null
        val base = value.substringBefore(';').trim()
        return base.lowercase(Locale.US).takeIf { it.isNotEmpty() }
    }

    /**
     * Returns null when the content is judged not to be an image. An image header type wins, but
     * HTML-looking content returns null at once without sniffing. Otherwise magic bytes decide,
     * and last the URL extension. For example, a text/html header with PNG bytes gives image/png
     * from sniffing.
     */
    private fun detectMimeType(
        outputFile: File,
        headerMimeType: String?,
        sourceUrl: String
    ): String? {
        headerMimeType
            ?.takeIf(MimeTypes::isImage)
            ?.let {
                if (isHtmlFile(outputFile)) {
                    return null
                }
                return it
            }

        sniffMagicMimeType(outputFile)?.let { return it }

        return extensionFromUrl(sourceUrl)?.let(::mimeForExtension)
            ?.takeIf(MimeTypes::isImage)
    }

    /**
     * Leading whitespace is trimmed and the text lowercased before the check, so "  <!DOCTYPE
     * HTML>" counts as HTML.
     */
    private fun isHtmlFile(file: File): Boolean {
        val prefix = readHeaderBytes(file, 256)
        if (prefix.isEmpty()) return false

        return String(prefix, Charsets.UTF_8)
            .trim()
            .lowercase(Locale.US)
            .let { text ->
                text.startsWith("<!doctype html") || text.startsWith("<html")
            }
    }

    /**
     * Checks the first bytes against the signatures in the order listed. WebP needs RIFF at offset
     * 0 and WEBP at offset 8. ISO media files need ftyp at offset 4, and the brand at offset 8
     * picks AVIF or HEIF; unknown brands give null.
     */
    private fun sniffMagicMimeType(file: File): String? {
        val bytes = readHeaderBytes(file, 64)
        if (bytes.isEmpty()) return null

        return when {
            startsWithBytes(bytes, JPEG_SIGNATURE) -> "image/jpeg"
            startsWithBytes(bytes, PNG_SIGNATURE) -> "image/png"
            startsWithBytes(bytes, GIF_SIGNATURE) -> "image/gif"
            startsWithBytes(bytes, BMP_SIGNATURE) -> "image/bmp"
            // The size check ensures both 4-byte reads fit. On a short array readAscii would
            // return an empty string, so no signature would match.
            bytes.size >= 12 &&
                bytes.readAscii(0, 4) == "RIFF" &&
                bytes.readAscii(8, 4) == "WEBP" -> "image/webp"
            bytes.size >= 12 &&
                bytes.readAscii(4, 4) == "ftyp" -> {
                val brand = bytes.readAscii(8, 4)
                when (brand) {
                    "avif", "avis" -> "image/avif"
                    "heic", "heix", "hevc", "hevx", "mif1", "msf1" -> "image/heif"
                    else -> null
                }
            }
            else -> null
        }
    }

    /**
     * Used when renaming. Types missing from this table fall back to the URL's extension, then to
     * img.
     */
    private fun extensionForMime(mimeType: String): String? = when (mimeType.lowercase(Locale.US)) {
        "image/jpeg", "image/jpg" -> "jpg"
        "image/png" -> "png"
        "image/gif" -> "gif"
        "image/bmp" -> "bmp"
        "image/webp" -> "webp"
        "image/avif" -> "avif"
        "image/heic" -> "heic"
        "image/heif" -> "heif"
        "image/tiff" -> "tiff"
        else -> null
    }

    /**
     * heic maps to image/heif, so a URL ending .heic yields a file renamed to .heif.
     */
    private fun mimeForExtension(extension: String): String? {
        return when (extension.lowercase(Locale.US)) {
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "gif" -> "image/gif"
            "bmp" -> "image/bmp"
            "webp" -> "image/webp"
            "avif" -> "image/avif"
            "heif", "heic" -> "image/heif"
            "tif", "tiff" -> "image/tiff"
            else -> null
        }
    }

    private fun extensionFromUrl(url: String): String? {
        val httpUrl = url.toHttpUrlOrNull() ?: return null
        val raw = httpUrl.pathSegments.lastOrNull().orEmpty()
        if (!raw.contains('.')) return null

        val ext = raw.substringAfterLast('.')
            .substringBefore('?')
            .lowercase(Locale.US)
        return if (EXTENSION_REGEX.matches(ext)) ext else null
    }

    private fun startsWithBytes(bytes: ByteArray, prefix: ByteArray): Boolean {
        if (bytes.size < prefix.size) return false
        for (index in prefix.indices) {
            if (bytes[index] != prefix[index]) return false
        }
        return true
    }

    /**
     * Keeps the temp file's unique stem, so browser_image_123.tmp with image/png becomes
     * browser_image_123.png. An existing target is deleted first. If that delete or the rename
     * fails, the .tmp file is returned, so callers may get either name.
     */
    private fun renameWithExtension(tempFile: File, mimeType: String, sourceUrl: String): File {
        val ext = extensionForMime(mimeType)
            ?: extensionFromUrl(sourceUrl)
            ?: "img"
        val safeExt = ext.lowercase(Locale.US).takeIf { EXTENSION_REGEX.matches(it) } ?: "img"
        val targetFile = File(
            tempFile.parentFile,
            "${tempFile.nameWithoutExtension}.$safeExt"
        )

        return if (targetFile.exists() && !targetFile.delete()) {
            tempFile
        } else if (tempFile.renameTo(targetFile)) {
            targetFile
        } else {
            tempFile
        }
    }

    /**
     * mkdirs returns false when the directory already exists, so success is judged by exists()
     * afterwards. createTempFile gives each call a distinct name.
     */
    private fun createTempImageFile(): File {
        val downloadsDir = File(cacheDir, "browser_downloads").apply { mkdirs() }
        if (!downloadsDir.exists()) {
            throw IOException("Failed to create download cache directory.")
        }
        return File.createTempFile("browser_image_", ".tmp", downloadsDir)
    }

    /**
     * Uses a single read, which may return fewer bytes than the file holds. The result is cut to
     * the count read, and an empty file gives an empty array.
     */
    private fun readHeaderBytes(file: File, maxBytes: Int): ByteArray {
        val buffer = ByteArray(maxBytes)
        val readCount = file.inputStream().use { input ->
            input.read(buffer)
        }
        if (readCount <= 0) return ByteArray(0)
        return buffer.copyOf(readCount)
    }

    private fun normalizeUrl(url: String?): String? {
        if (url.isNullOrBlank()) return null
        val trimmed = url.trim().trim('"', '\'')
        return if (trimmed.isNotEmpty() && isHttpUrl(trimmed)) trimmed else null
    }

    private fun isHttpUrl(value: String): Boolean {
        val lower = value.lowercase(Locale.US)
        return lower.startsWith("http://") ||
            lower.startsWith("https://") ||
            lower.startsWith("data:")
    }

    /**
     * A malformed percent sequence makes URLDecoder throw, and the original value is then used.
     */
    private fun safeUrlDecode(value: String): String {
        return runCatching {
            URLDecoder.decode(value, StandardCharsets.UTF_8.name())
        }.getOrElse { value }
    }

    /**
     * Returns an empty string instead of throwing when the range runs past the end.
     */
    private fun ByteArray.readAscii(start: Int, length: Int): String {
        if (start + length > size) return ""
        return String(this, start, length, StandardCharsets.US_ASCII)
    }

    companion object {
        /**
         * Leading-byte signatures compared by sniffMagicMimeType.
         */
        private val JPEG_SIGNATURE = byteArrayOf(
            0xFF.toByte(),
            0xD8.toByte(),
            0xFF.toByte()
        )
        private val PNG_SIGNATURE = byteArrayOf(
            0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A
        )
        private val GIF_SIGNATURE = byteArrayOf(0x47, 0x49, 0x46, 0x38)
        private val BMP_SIGNATURE = byteArrayOf(0x42, 0x4D)
        /**
         * Allows 2 to 10 lowercase letters or digits. Both callers lowercase the value before
         * matching.
         */
        private val EXTENSION_REGEX = Regex("^[a-z0-9]{2,10}$")
        /**
         * Stops at whitespace, quotes and angle brackets. Trailing punctuation is removed
         * afterwards by trimUrlPunctuation.
         */
        private val URL_REGEX = Regex("https?://[^\\s\"'<>]+", RegexOption.IGNORE_CASE)
    }
}
