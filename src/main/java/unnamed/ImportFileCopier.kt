package unnamed

import com.galtetor.core.rewrite.import_.ImportFile
import io.reactivex.Single
import java.io.File
import kotlin.Pair

interface ImportFileCopier {
    fun copyFiles(items: List<ImportFile>): Single<Pair<Boolean, Int>>
    /**
     * The callback defaults to a no-op, so callers may leave it out.
     */
    fun copyFile(importFile: ImportFile, targetLocation: File, streamAccessMethodCallback: (String) -> Unit = {})

    enum class CopyResult {
        SUCCESS, ERROR, NOT_REQUIRED
    }
}
