/*
 * Opens PDF documents from file paths through a native PDF library that must be set up once per
 * process. createPdfStream and openDocument each call initialize before using the library, so
 * callers need no separate setup step. The Single variants defer that work to subscription time,
 * so exceptions arrive through onError. initialize is synchronized and guarded by a flag, so
 * repeated or concurrent calls run Global.Init at most once.
 */
package unnamed

import android.content.ContextWrapper
import androidx.annotation.WorkerThread
import com.galtetor.app.App
import com.radaee.pdf.Document
import com.radaee.pdf.Global
import com.radaee.util.PDFFileStream
import io.reactivex.Single

object PdfSdk {
    /**
     * Read and written only inside the synchronized initialize.
     */
    private var initialized = false

    fun createPdfStream(path: String): Document.PDFStream {
        PdfSdk.initialize(App.instance)

        return PDFFileStream().apply {
            open(path)
        }
    }

    fun openDocument(stream: Document.PDFStream): Document {
        PdfSdk.initialize(App.instance)

        return Document().apply {
            val code = OpenStream(stream, "")
            // Any non-zero code makes error() throw an IllegalStateException, so no Document is
            // returned unless OpenStream reported 0.
            if (code != 0) {
                error("Couldn't open document. Return code: $code")
            }
        }
    }

    fun createStreamSingle(path: String): Single<Document.PDFStream> {
        // Nothing runs until subscription; thrown exceptions become onError.
        return Single.fromCallable { createPdfStream(path) }
    }

    fun openDocumentSingle(stream: Document.PDFStream): Single<Document> {
        return Single.fromCallable { openDocument(stream) }
    }

    /**
     * Locks on the PdfSdk object, so a second caller waits until the first has finished and then
     * sees initialized as true.
     */
    @Synchronized
    @WorkerThread
    fun initialize(context: ContextWrapper) {
        if (initialized) {
            Logger2.ErrorLogger.log("PDF SDK already initialized")
            return
        }

        Global.mCompany = "Sample Company Ltd"
        Global.mEmail = "user@company.example"
        Global.mKey = "YOUR_PDF_LICENSE_KEY"
        // Debug output follows the app's own debug flag.
        Global.debug_mode = DebugFlags.isDebug()

        val result = Global.Init(context)
        Logger2.ErrorLogger.log("PDF initialization result = $result")

        initialized = true
    }
}
