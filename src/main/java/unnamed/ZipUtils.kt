/*
 * Writes the given files and directories into one zip archive. A plain file is stored under its
 * bare name. A directory is walked recursively, and each file in it is stored by its path relative
 * to that directory. Empty directories add no entries, and two entries with the same name make
 * putNextEntry throw.
 */
package unnamed

import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object ZipUtils {
  fun zipFiles(files: Collection<File>, output: File) {
    output.outputStream().use {
      ZipOutputStream(it).use {
        for (file in files) {
          if (file.isDirectory) {
            addDirectory(it, file)
          } else {
            addFileEntry(it, file, file.parentFile)
          }
        }
      }
    }
  }

  private fun addDirectory(outputStream: ZipOutputStream, dir: File) {
    val allFiles = mutableListOf<File>()
    collectFiles(dir, allFiles)
    for (file in allFiles) {
      addFileEntry(outputStream, file, dir)
    }
  }

  private fun addFileEntry(outputStream: ZipOutputStream, file: File, rootDir: File?) {
    // Example: with root /a, the file /a/b/c.txt becomes entry b/c.txt. A file with no parent
    // keeps just its name.
    if (rootDir == null) {
      outputStream.putNextEntry(ZipEntry(file.name))
    } else {
      val relativePath = rootDir.toURI().relativize(file.toURI())
      outputStream.putNextEntry(ZipEntry(relativePath.path))
    }
    val buffer = ByteArray(10 * 1024)
    file.inputStream().use {
      var bytesRead = it.read(buffer)
      while (bytesRead > 0) {
        outputStream.write(buffer, 0, bytesRead)
        bytesRead = it.read(buffer)
      }
    }
  }

  private fun collectFiles(file: File, allFiles: MutableList<File>) {
    if (file.isDirectory) {
      // listFiles returns null on an I/O error, and such a directory is skipped silently.
      file.listFiles()?.let { list ->
        for (child in list) {
          collectFiles(child, allFiles)
        }
      }
    } else {
      allFiles += file
    }
  }
}
