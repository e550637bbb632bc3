package unnamed

import java.util.Locale

/** A file name's extension, as written, and its format name (the extension in capitals). */
object FileExtensions {
    /** The text after the last dot; empty when there is none. */
    @JvmStatic fun extensionOf(fileName: String?): String = fileName?.substringAfterLast('.', "").orEmpty()
    @JvmStatic fun getExtension(fileName: String?) = extensionOf(fileName)

    @JvmStatic fun formatOf(fileName: String?): String = extensionOf(fileName).uppercase(Locale.ROOT)
    @JvmStatic fun typeOf(fileName: String?) = formatOf(fileName)
}
