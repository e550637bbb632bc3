/*
 * Builds `.local` and `.anon` subdirectory paths under one internal app directory and two optional
 * external directories. Each path is made lazily on first read and then reused, and the two list
 * properties gather them in a fixed order: external root, then internal app, then external app.
 * Missing external bases give null paths, which the lists drop. Only `File` objects are created;
 * nothing is made or checked on disk.
 */
package unnamed

import java.io.File

/**
 * Resolves the `.local` and `.anon` directories under the external root,
 * external app and internal app directories.
 */
class AppDirectories(
    internalAppDirectory: File,
    externalAppDirectory: File?,
    externalRootDirectory: File?
) {

    /**
     * Null whenever `externalRootDirectory` was null; the same holds for the other external paths.
     */
    private val externalRootLocalDirLazy : Lazy<File?> =
        createSynchronizedLazy { externalRootDirectory?.let { File(it, ".local") } }

    private val externalAppLocalDirLazy : Lazy<File?> =
        createSynchronizedLazy { externalAppDirectory?.let { File(it, ".local") } }

    /**
     * Typed nullable for symmetry with the external paths, but the internal base is required, so
     * this is never null.
     */
    private val internalAppLocalDirLazy : Lazy<File?> =
        createSynchronizedLazy { File(internalAppDirectory, ".local") }

    private val externalRootAnonDirLazy : Lazy<File?> =
        createSynchronizedLazy { externalRootDirectory?.let { File(it, ".anon") } }

    private val externalAppAnonDirLazy : Lazy<File?> =
        createSynchronizedLazy { externalAppDirectory?.let { File(it, ".anon") } }

    private val internalAppAnonDirLazy : Lazy<File?> =
        createSynchronizedLazy { File(internalAppDirectory, ".anon") }

    private val localDirs : Lazy<List<File>> =
        createSynchronizedLazy {
            // `listOfNotNull` drops absent external paths, e.g. with no external root but an
            // external app directory the result is [internal/.local, externalApp/.local].
            listOfNotNull(
                externalRootLocalDir,
                internalAppLocalDir,
                externalAppLocalDir
            )
        }

    private val anonDirs : Lazy<List<File>> =
        createSynchronizedLazy {
            listOfNotNull(
                externalRootAnonDir,
                internalAppAnonDir,
                externalAppAnonDir
            )
        }


    val anonDirectories
        get() = anonDirs.value
    val localDirectories
        get() = localDirs.value

    val externalRootAnonDir
        get() = externalRootAnonDirLazy.value
    val externalAppAnonDir
        get() = externalAppAnonDirLazy.value
    val internalAppAnonDir
        get() = internalAppAnonDirLazy.value

    val externalRootLocalDir
        get() = externalRootLocalDirLazy.value
    val externalAppLocalDir
        get() = externalAppLocalDirLazy.value
    val internalAppLocalDir
        get() = internalAppLocalDirLazy.value

    companion object
}
