/*
 * Static file helpers for durable writes and copies, encrypting and decrypting copies keyed by
 * App.getKey(), recursive deletion, media export, zip extraction, free-space checks and byte-count
 * formatting. Most copy and write methods follow one pattern: open the streams, copy, flush and
 * sync to disk, compare the byte count with what the source should yield, and close quietly in
 * finally, so a short write surfaces as an IOException rather than a silently truncated file.
 * Recursive deletion passes every directory it descends into through ensureNotRootDir, which
 * refuses to empty App's root directory. exportMedia chains several helpers: it checks space,
 * builds a name with getFileName, ensures the parent directory exists, then calls decryptFile or
 * copyFileChannel depending on isGaltetorFile.
 */
package com.galtetor.core.utilities;

import android.os.Environment;
import android.os.StatFs;

import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import com.galtetor.app.App;
import com.galtetor.core.io.FileIO;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.google.common.base.Preconditions;

import unnamed.CrashReporting;
import unnamed.DebugReport;
import unnamed.DownloadTask;
import unnamed.FileKind;
import unnamed.FileSpec;
import unnamed.KeySizes;
import unnamed.Logger;
import unnamed.MimeTypes;
import unnamed.StreamCloser;
import unnamed.StreamFactory;

public class FileUtils {

    /**
     * Writes bytes and syncs them to disk, then checks that the file grew by exactly bytes.length.
     * For example, appending 20 bytes to a 100-byte file must leave 120 bytes; when not appending,
     * or when the file is new, the base is 0 and the final size must equal the array length.
     */
    public static void writeBytes(File file, byte[] bytes, boolean append) throws IOException {
        long initialSize = 0;

        // The size is only read before an append, because a non-append stream truncates the file
        // and the base is then 0.
        if (append && FileIO.exists(file)) {
            initialSize = FileIO.getSize(file);
        }

        FileOutputStream outputStream = new FileOutputStream(file, append);

        try {
            outputStream.write(bytes);
            outputStream.flush();
            // sync() forces the data to the storage device before the size is measured, so the
            // check reflects what is on disk.
            outputStream.getFD().sync();

            if (FileIO.getSize(file) - initialSize != bytes.length) {
                throw new IOException("Incorrect file size after fsync!");
            }
        } finally {
            StreamCloser.closeQuietly(outputStream);
        }
    }

    /**
     * Returns the number of bytes copied, after making sure it matches the source length and
     * syncing the destination; any existing destination is overwritten.
     */
    public static long copyFile(File sourceFile, File destFile) throws IOException {
        Preconditions.checkNotNull(sourceFile, "sourceFile");
        Preconditions.checkNotNull(destFile, "destFile");
        // Parent directories are created first so that FileOutputStream does not fail on a missing
        // folder; mkdirs' result is ignored.
        destFile.getParentFile().mkdirs();
        InputStream fis = null;
        FileOutputStream fos = null;

        try {
            fis = new FileInputStream(sourceFile);
            fos = new FileOutputStream(destFile);
            long copied = StreamCloser.copy(fis, fos);

            // The count is checked before the sync, so a short copy throws without spending time
            // forcing the data to disk.
            if (copied != sourceFile.length()) {
                throw new IOException("Failed to copy all bytes: expected="
                        + sourceFile.length() + ", written=" + copied);
            }

            fos.flush();
            fos.getFD().sync();
            return copied;
        } finally {
            StreamCloser.closeQuietly(fis);
            StreamCloser.closeQuietly(fos);
        }
    }

    /** Moves the file: renames it, or copies and deletes it where renaming fails (another volume). */
    public static void moveFile(File source, File destination) throws IOException {
        // renameTo returns false when it cannot rename, for example across file systems; that case
        // falls back to a copy followed by deletion of the source.
        if (!source.renameTo(destination)) {
            copyFile(source, destination);
            // The source is deleted only after copyFile returns, and copyFile throws on a short
            // copy, so a failed copy leaves the source in place.
            deleteFile(source);
        }
    }

    public static long decryptFile(File from, File to) throws IOException {
        return FileUtils.decryptFile(from, to, null);
    }

    /**
     * Streams the decrypted contents of source into destination in 16 KiB chunks, optionally
     * feeding the plaintext into digest, and returns the byte count after checking it against
     * KeySizes.contentLength(source).
     */
    public static long decryptFile(File source, File destination, MessageDigest digest) throws IOException {
        if (!source.exists()) throw new FileNotFoundException("source file must exist");
        if (source.length() <= 0) throw new IOException("source file must have data");

        // Paths are compared by absolute path, so the same file named through two different
        // relative paths is still rejected.
        Preconditions.checkArgument(!source.getAbsolutePath().equals(destination.getAbsolutePath()), "You cannot decrypt a file onto itself!");
        Preconditions.checkArgument(!source.isDirectory(), "source is a directory!");
        Preconditions.checkArgument(!destination.isDirectory(), "destination is a directory!");

        long bytesRead = 0;
        long expected;

        // The expected plaintext length comes from KeySizes rather than source.length(), because
        // the encrypted file's size is not the decrypted size.
        expected = KeySizes.contentLength(source);

        InputStream decryptedInput = null;
        FileOutputStream out = null;

        byte[] buffer = new byte[16 * 1024];

        try {
            decryptedInput = StreamFactory.Companion.openEncryptedInput(source, App.getKey());
            out = new FileOutputStream(destination);

            int read;

            // read returns -1 at end of stream; a read of 0 bytes simply loops again without
            // writing anything.
            while ((read = decryptedInput.read(buffer)) > -1) {
                // The digest covers exactly the bytes written, so after a successful return it
                // matches the destination file.
                if (digest != null) {
                    digest.update(buffer, 0, read);
                }
                out.write(buffer, 0, read);
                bytesRead += read;
            }
            out.flush();
            out.getFD().sync();
            Logger.INSTANCE.debug("Wrote %d bytes", bytesRead);
            // The count is checked after the sync, so on a mismatch the partly written destination
            // stays on disk and the caller must delete it, as exportMedia does.
            if (bytesRead != expected) {
                throw new IOException("Couldn't write file fully! Expected " + expected + " wrote " + bytesRead);
            }

        } finally {
            StreamCloser.closeQuietly(out);
            StreamCloser.closeQuietly(decryptedInput);
        }

        return bytesRead;
    }

    /**
     * Delete file and all children if directory.
     *
     * @param file The file or folder to be deleted.
     */
    public static void deleteFile(@Nullable File file) {
        // A null file is a no-op. A plain file has no contents to clear, so it goes straight to
        // delete; a directory is emptied first, because File.delete only removes empty
        // directories.
        if (file == null) return;
        deleteContents(file);
        file.delete();
    }

    /**
     * Empties a directory recursively but leaves the directory itself; a plain file or a missing
     * path is left as it is. Every level of the recursion re-runs the root-directory guard.
     */
    public static void deleteContents(File file) {
        ensureNotRootDir(file);
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null on an I/O error or when the path cannot be listed, and in
            // that case nothing is deleted.
            if (files != null) {
                for (File ffile : files) {
                    if (ffile.isFile()) {
                        ffile.delete();
                    } else if (ffile.isDirectory()) {
                        deleteContents(ffile);
                        ffile.delete();
                    } else {
                        // Entries that are neither a file nor a directory are only logged and left
                        // in place, so their parent directory's delete will then fail.
                        Logger.INSTANCE.warn("Provided path is neither a file nor directory: %s", ffile.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Builds the export name from task.getMimeType(), appending the extension MimeTypes gives for
     * the hash only when the name lacks a dot with text on both sides. For example, "photo" with
     * extension "jpg" becomes "photo.jpg", while "photo.jpg" is returned unchanged; "photo." and
     * ".jpg" do not match, so they also get the extension.
     */
    public static String getFileName(DownloadTask task) {
        String filename = task.getMimeType();
        if (!filename.matches("^.+\\..+$")) {
            String extension = MimeTypes.extensionFor(task.getHash());
            // With no known extension, the name is returned without one.
            if (extension != null) {
                filename = String.format("%s.%s", filename, extension);
            }
        }
        return filename;
    }

    public static long encryptFile(File from, File to) throws IOException { return encryptFile(from, to, null, null); }

    /**
     * Encrypts a file into the given destination.
     *
     * @param fileToEncrypt the plain source file
     * @param encryptedFile the destination of the encrypted data
     * @param additionalHash optional digest updated while copying
     * @param specBuilder optional file spec builder passed to the encrypting copy
     * @throws IOException
     * @return bytes written
     */
    public static long encryptFile(
            File fileToEncrypt, File encryptedFile,
            MessageDigest additionalHash,
            FileSpec.FileSpecBuilder specBuilder) throws IOException {
        // Empty sources are rejected up front, since a zero-byte result could not be told apart
        // from a failed copy by the length check below.
        if (!fileToEncrypt.exists()) throw new FileNotFoundException("source file must exist");
        if (fileToEncrypt.length() <= 0) throw new IOException("source file must have data");

        Preconditions.checkArgument(!fileToEncrypt.getAbsolutePath().equals(encryptedFile.getAbsolutePath()), "You cannot encrypt a file onto itself!");
        Preconditions.checkArgument(!fileToEncrypt.isDirectory(), "source is a directory!");
        Preconditions.checkArgument(!encryptedFile.isDirectory(), "destination is a directory!");

        long bytesRead;
        long expected;

        // Expected is the plaintext length; encryptFile requires the count returned by
        // StreamCloser.encryptCopy to equal it.
        expected = fileToEncrypt.length();

        // Create the destination directory if needed
        FileUtils.ensureParentDir(encryptedFile);

        FileInputStream in = null;

        try {
            in = new FileInputStream(fileToEncrypt);

            // encryptCopy receives the destination File rather than a stream, so opening and
            // closing the output is left to it; only the input is closed here.
            bytesRead = StreamCloser.encryptCopy(in, encryptedFile, additionalHash, specBuilder);
            Logger.INSTANCE.debug("Wrote %d bytes (%d expected)", bytesRead, expected);

            if (bytesRead != expected) {
                throw new IOException("Could not fully encrypt file!");
            }
        } finally {
            StreamCloser.closeQuietly(in);
        }

        return bytesRead;
    }

    /**
     * Throws only when path is an existing directory whose absolute path equals
     * App.getRootDir()'s. The error is recorded with CrashReporting before it propagates, so the
     * attempt shows up in crash reports even if a caller catches it.
     */
    public static void ensureNotRootDir(File path) {
        if (path.isDirectory() && App.getRootDir().getAbsolutePath().equals(path.getAbsolutePath())) {
            UnsupportedOperationException error = new UnsupportedOperationException("HOLY SHIT WHAT ARE YOU DOING");
            CrashReporting.recordException(error);
            StringWriter stringWriter = new StringWriter();
            error.printStackTrace(new PrintWriter(stringWriter));
            throw error;
        }
    }

    /**
     * Thrown by exportMedia before any copying starts; the message gets " | Requested: n"
     * appended, with n being the byte count that was asked for.
     */
    public static class InsufficientDiskSpaceException extends Exception {
        public InsufficientDiskSpaceException(String message, long spaceLeft) {
            super(message + " | Requested: " + spaceLeft);
        }
    }

    /**
     * Copies or decrypts the task's original file into a public folder and returns the new file.
     * On failure the partial destination is deleted and the exception rethrown.
     */
    public static File exportMedia(DownloadTask task) throws InsufficientDiskSpaceException, IOException {
        Logger.INSTANCE.debug("Exporting media %s", task.getTag());
        File originalFile = task.getFileFor(FileKind.ORIGINAL);
        // Space is checked against the stored file's length on external storage, which for an
        // encrypted original is its encrypted size.
        long spaceNeeded = originalFile.length();

        if (!FileUtils.hasEnoughSpace(spaceNeeded)) {
            throw new InsufficientDiskSpaceException("Not enough disk space to export the file!", spaceNeeded);
        }

        File destinationDir;
        // Images and videos go under DCIM/public, and every other type goes under
        // Documents/public.
        if (MimeTypes.isImage(task.getHash()) || MimeTypes.isVideo(task.getHash())) {
            destinationDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "public/");
        } else {
            destinationDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "public/");
        }

        File destinationFile = new File(destinationDir, getFileName(task));

        int counter = 1;
        // On a name clash, candidates are built from getMimeType alone with an increasing prefix
        // ("1-name", "2-name", and so on) until an unused name is found; these candidates do not
        // get the extension from getFileName.
        while (destinationFile.exists()) {
            destinationFile = new File(destinationDir, counter++ + "-" + task.getMimeType());
        }
        Logger.INSTANCE.debug("destinationFile = %s", destinationFile.getAbsolutePath());

        // Create the destination directory if needed
        FileUtils.ensureParentDir(destinationFile);

        try {
            // Determine whether we should decrypt or copy
            if (App.getSession().createAccountStore().isGaltetorFile(originalFile)) {
                FileUtils.decryptFile(originalFile, destinationFile);
            } else {
                FileUtils.copyFileChannel(originalFile, destinationFile);
            }
        } catch (Exception e) {
            // Delete the destination file on failure.
            Logger.INSTANCE.debug("deleting destinationFile");
            // The catch covers both branches, so neither a failed decryption nor a failed channel
            // copy leaves a partial export behind.
            destinationFile.delete();
            throw e;
        }

        // Check if we have an orientation and if we have a jpeg file
        int orientation = task.getRetryCount();
        if (MimeTypes.isJpeg(task.getHash()) && orientation > -1) {
            try {
                ExifInterface exif = new ExifInterface(destinationFile.getAbsolutePath());
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
                exif.saveAttributes();
            } catch (IOException e) {
                Logger.INSTANCE.debug("Could not set EXIF attributes for %s", destinationFile.getAbsolutePath());
            }
        }
        return destinationFile;
    }

    /**
     * Get how much space is available on the external file system.
     */
    public static long getAvailableExternalBytes() {
        // StatFs.getAvailableBytes counts the bytes an app can use, which excludes blocks the file
        // system reserves.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());

        return stat.getAvailableBytes();
    }

    /**
     * Verify that a file does exist and that it has a number of bytes.
     *
     * @param dirList A list of candidate files you wish to verify
     * @return The first existent and non-empty file, or null if there is none
     */
    public static File firstExisting(List<File> dirList) throws IOException {
        File firstValid = null;
        for (File dir : dirList) {
            // Both conditions are required, so an existing but empty file is skipped in favour of
            // a later candidate.
            if (FileIO.exists(dir) && dir.length() > 0) {
                firstValid = dir;
                Logger.INSTANCE.debug("first existing: %s", firstValid.getAbsolutePath());
                break;
            }
        }
        return firstValid;
    }

    /**
     * Sums file lengths recursively and returns -1 when the path is missing or is not a directory,
     * which lets callers tell "no folder" apart from an empty folder (0). Nested directories add
     * only their contents' lengths.
     */
    public static long folderSize(File directory) {
        if (directory.exists() && directory.isDirectory()) {
            long length = 0;
            for (File file : directory.listFiles()) {
                if (file.isDirectory()){
                    length += folderSize(file);
                } else {
                    length += file.length();
                }
            }
            return length;   
        } else {
            return -1;
        }
    }

    /**
     * Writes the tree under {@code source} (every file with its size) to the file {@code name} in
     * {@code directory}, and returns that file.
     */
    public static File copyToDirectory(File source, File directory, String name) throws IOException {
        File destination = new File(directory, name);
        // Integer.MAX_VALUE is passed as the depth limit, so the whole tree is listed; the dump
        // overwrites any existing file because append is false.
        writeBytes(destination, DebugReport.dumpDirectory(source, Integer.MAX_VALUE, null).getBytes(), false);
        return destination;
    }

    /**
     * Uses decimal megabytes, with Locale.US so the decimal separator is always a dot: 1_500_000
     * gives "1.5 MB".
     */
    public static String formatMegabytes(long bytes) {
        return String.format(Locale.US, "%.1f MB", bytes / 1e6);
    }

    /**
     * Thresholds are strict, so an exact boundary falls to the smaller unit: 1_000_000 gives
     * "1000.0 KB" and 1_000 gives "1000 Bytes", while 2_500_000_000 gives "2.5 GB".
     */
    public static String formatBytes(long bytes) {
        if (bytes > 1_000_000_000) {
            return String.format(Locale.US, "%.1f GB", bytes / 1e9);
        } else if (bytes > 1_000_000) {
            return formatMegabytes(bytes);
        } else if (bytes > 1_000) {
            return String.format(Locale.US, "%.1f KB", bytes / 1000.0);
        } else {
            return bytes + " Bytes";
        }
    }

    /** The names the screens format a byte count with: {@link #formatBytes(long)}. */
    public static String formatSize(long bytes) { return formatBytes(bytes); }

    public static String formatFileSize(long bytes) { return formatBytes(bytes); }

    public static String formatAsFileSize(long bytes) { return formatBytes(bytes); }

    public static String readableFileSize(long bytes) { return formatBytes(bytes); }

    /** In megabytes: {@link #formatMegabytes(long)}. */
    public static String formatShortSize(long bytes) { return formatMegabytes(bytes); }

    public static String formatSizeInMb(long bytes) { return formatMegabytes(bytes); }

    /**
     * Same scheme with powers of 1024: 1536 gives "1.5 KiB" and exactly 1_048_576 gives "1024.0
     * MiB".
     */
    public static String formatBinaryBytes(long bytes) {
        if (bytes > 1_073_741_824L) {
            return String.format(Locale.US, "%.1f GiB", bytes / 1073741824.0);
        } else if (bytes > 1_048_576) {
            return String.format(Locale.US, "%.1f MiB", bytes / 1048576.0);
        } else if (bytes > 1_024) {
            return String.format(Locale.US, "%.1f KiB", bytes / 1024.0);
        } else {
            return bytes + " Bytes";
        }
    }

    /**
     * Read a file into a byte array.
     *
     * @param media the file to read
     */
    public static byte[] readFile(File media) throws IOException {
        InputStream in = null;
        try {
            in = new FileInputStream(media);
            return StreamCloser.readBytes(in);

        } finally {
            StreamCloser.closeQuietly(in);
        }
    }

    /**
     * Get how much space is available on the data file system.
     */
    public static long getDataAvailableBytes() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBytes();
    }

    /* Attempts {@link File#mkdirs()} up to 5 times in case of failure. */
    public static void mkdirsOrThrow(File dir) {
        // mkdirs returns false when the directory already exists, so success is also accepted when
        // isDirectory() is true afterwards; that also covers another thread creating it between
        // attempts.
        if (dir == null) throw new IllegalArgumentException("Given a null file");

        int tries = 0;
        // Up to five attempts in all; if none succeeds, the IllegalStateException is unchecked, so
        // callers do not declare it.
        while (tries++ < 5) {
            if (dir.mkdirs() || dir.isDirectory()) {
                return;
            }
        }
        throw new IllegalStateException("Failed to create directory " + dir);
    }

    public static void ensureParentDir(File dest) {
        // Throws when dest has no parent component, because the null parent is rejected by
        // mkdirsOrThrow.
        mkdirsOrThrow(dest.getParentFile());
    }

    public static byte[] readFileBytes(File file) throws IOException {
        long size = FileIO.getSize(file);
        // The size is checked before reading because a Java byte array is indexed by int and
        // cannot hold more than Integer.MAX_VALUE bytes.
        if (size > Integer.MAX_VALUE) {
            throw new IOException("Can't read a file larger than Integer.MAX_VALUE");
        }

        InputStream inputStream = new FileInputStream(file);

        try {
            return StreamCloser.readBytes(inputStream);
        } finally {
            StreamCloser.closeQuietly(inputStream);
        }
    }

    public static boolean hasEnoughSpace(long spaceNeeded) {
        // Strictly greater, so free space exactly equal to the request counts as not enough; only
        // external storage is consulted.
        return getAvailableExternalBytes() > spaceNeeded;
    }
    /**
     * Copies with FileChannel.transferTo in chunks of 16 << 20 bytes (16 MiB), advancing the
     * position by what each call reports, and ends once a call transfers 0 bytes. force(true) then
     * syncs both the data and the file metadata.
     */
    public static void copyFileChannel(File src, File dst) throws IOException {
        FileChannel sourceChannel = null;
        FileChannel targetChannel = null;
        try {
            sourceChannel = new FileInputStream(src).getChannel();
            targetChannel = new FileOutputStream(dst).getChannel();

            long position = 0;
            long bytesCopied;
            do {
                // transferTo may move fewer bytes than requested, which is why the position is
                // advanced by its return value instead of by the chunk size.
                bytesCopied = sourceChannel.transferTo(position, 16 << 20, targetChannel);
                position += bytesCopied;
            } while (bytesCopied > 0);


            targetChannel.force(true);
        } finally {
            StreamCloser.closeQuietly(sourceChannel);
            StreamCloser.closeQuietly(targetChannel);
        }
    }

    /**
     * Extracts each entry under targetdir, creating directories as needed. A SecurityException
     * from the path check is caught and logged, so extraction stops at that entry without the
     * caller seeing an error, and entries written before it stay on disk.
     */
    public static void unzip(File zipfile, File targetdir) throws IOException {
        FileInputStream fis = null;
        ZipInputStream zis = null;
        try {
            fis = new FileInputStream(zipfile.getAbsolutePath());
            zis = new ZipInputStream(
                    new BufferedInputStream(fis));
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                File extractFile = new File(targetdir, ze.getName());
                // Canonical paths resolve ".." and symbolic links, so an entry named "../x"
                // resolves outside targetdir and fails the check below.
                String targetPath = targetdir.getCanonicalPath();
                String extractPath = extractFile.getCanonicalPath();
                // The entry must stay inside the target directory, not in a sibling sharing its prefix
                if (!extractPath.equals(targetPath) && !extractPath.startsWith(targetPath + File.separator))
                    throw new SecurityException("Unzip path mismatch. Check for zip path traversal vulnerability");
                if (ze.isDirectory()) {
                    // Directory entries only create the directory; file entries create their
                    // parent first, because an archive may list a file before its folder or
                    // without any folder entry.
                    mkdirsOrThrow(extractFile);
                } else {
                    ensureParentDir(extractFile);

                    FileOutputStream fout = new FileOutputStream(extractFile);
                    try {
                        // StreamCloser.readBytes reads the zip stream, and that stream reports the
                        // end of the current entry, so only this entry's bytes are written. A
                        // failed write is only logged by writeBytesQuietly and extraction carries
                        // on.
                        writeBytesQuietly(extractFile, StreamCloser.readBytes(zis));
                    } finally {
                        StreamCloser.closeQuietly(fout);
                    }
                    zis.closeEntry();
                }
            }
            zis.close();
        } catch (SecurityException e) {
            Logger.INSTANCE.error(e);
        } finally {
            StreamCloser.closeQuietly(fis);
            StreamCloser.closeQuietly(zis);
        }

    }

    /**
     * Returns false and logs instead of throwing, overwriting the file (append is false).
     */
    public static boolean writeBytesQuietly(File file, byte[] bytes) {
        try {
            FileUtils.writeBytes(file, bytes, false);
            return true;
        } catch (IOException e) {
            Logger.INSTANCE.warn("Couldn't write file %s, %s", file.getAbsolutePath(), e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Streams the file into out and checks that the count matches the file length. out is closed
     * here as well, so the caller cannot write to it afterwards, and unlike copyFile there is no
     * sync.
     */
    public static long copyFileTo(File sourceFile, OutputStream out) throws IOException {
        Preconditions.checkNotNull(sourceFile, "file");
        Preconditions.checkNotNull(out, "outputStream");

        InputStream fis = null;
        try {
            fis = new FileInputStream(sourceFile);
            long copied = StreamCloser.copy(fis, out);

            if (copied != sourceFile.length()) {
                throw new IOException("Failed to copy all bytes: expected="
                        + sourceFile.length() + ", written=" + copied);
            }
            return copied;
        } finally {
            StreamCloser.closeQuietly(fis);
            StreamCloser.closeQuietly(out);
        }
    }
}
