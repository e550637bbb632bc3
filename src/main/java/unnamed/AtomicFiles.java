package unnamed;

import androidx.annotation.Nullable;

import com.galtetor.core.io.FileIO;
import com.galtetor.core.io.InvalidFileStateException;
import com.galtetor.core.utilities.FileUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import kotlin.jvm.functions.Function1;

// This code provides an atomic file writing routine to ensure there is never a partial file
public class AtomicFiles {

    public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    // Checks if there are any files in a recoverable state
    public static boolean hasAnyFileState(File file) throws IOException {
        File newFile = new File(file.getAbsolutePath() + ".new");
        File oldFile = new File(file.getAbsolutePath() + ".old");

        if (FileIO.exists(file) || FileIO.exists(newFile) || FileIO.exists(oldFile)) {
            return true;
        }
        return false;
    }

    /**
     * True only when the file exists with neither sibling. Null gives false.
     */
    public static boolean isPlainFileOnly(File file) {
        if (file == null) {
            return false;
        }

        File submit = new File(file.getAbsolutePath() + ".new");
        File old = new File(file.getAbsolutePath() + ".old");

        boolean plainExists = file.exists();
        boolean newExists = submit.exists();
        boolean oldExists = old.exists();

        if (plainExists && !newExists && !oldExists) {
            return true;
        }
        return false;
    }

    /**
     * Gets a {@link FileInputStream} through the atomic files wrapper to ensure that any recovery of
     * files breaking is handled correctly.
     *
     * If there are no file states to recover from then this will throw a file not found exception.
     * @return FileInputStream for file, or null if the file state could not be recovered
     */
    public synchronized static FileInputStream openInputStream(File file)
            throws IOException, InvalidFileStateException, FileNotFoundException {
        if (file == null) {
            return null;
        }

        // Checked first because recoverFileState reports success when no file exists at all.
        if (!hasAnyFileState(file)) {
            throw new FileNotFoundException();
        }

        // If only ".new" or only ".old" exists, recoverFileState throws InvalidFileStateException
        // instead of returning.
        if (!isPlainFileOnly(file)) {
            if (!recoverFileState(file)) {
                return null;
            }
        }

        return new FileInputStream(file);
    }

    /**
     * Atomically read data from a file. If the file is in an invalid state, it will be recovered.
     * Reading is attempted up to five times; if no attempt succeeds, it will return null.
     */
    @Nullable
    public static <R> R readWithRetry(File input, Function1<InputStream,R> work) {
        // Every caught failure starts another attempt, including runtime exceptions thrown by
        // work. So work may run up to five times and must tolerate repeats. A null result from
        // work is returned at once, not retried.
        for (int i = 0; i < 5; i++) {
            FileInputStream inStream = null;

            try {
                // Only the open holds the class lock; work reads outside it.
                inStream = openInputStream(input);
                return work.invoke(new BufferedInputStream(inStream));
            } catch (InvalidFileStateException e) {
                Logger2.INSTANCE.logException(e, "Illegal file state");
            } catch (FileNotFoundException e) {
                Logger2.INSTANCE.log("File not found.");
            } catch (IOException e) {
                Logger2.INSTANCE.logException(e, "I/O error reading data");
            } catch (RuntimeException e) {
                Logger2.INSTANCE.logException(e, "Invalid data");
            } finally {
                // Runs after every attempt, so a failed attempt never leaves the file open.
                StreamCloser.closeQuietly(inStream);
            }
        }

        return null;
    }

    /*
     * Files can be in a few possible start states:
     * 0 - at normal, everything is okay.
     * These are rare start states:
     * 1 - A new file was written but the swap with normal never started. The new file is discarded.
     * 2 - There is no file at normal but there is one at both new and old. The new file is copied
     *     to normal.
     * 3 - All three files exist. Normal is deleted and the new file is copied to normal.
     */
    public synchronized static boolean recoverFileState(File file) throws InvalidFileStateException {
        if (file == null) {
            return false;
        }

        File newFile = new File(file.getAbsolutePath() + ".new");
        File oldFile = new File(file.getAbsolutePath() + ".old");

        boolean plainExists = file.exists();
        boolean newExists = newFile.exists();
        boolean oldExists = oldFile.exists();

        // No file exists
        if (!plainExists && !newExists && !oldExists) {
            return true;
        }
        // At normal, everything is okay
        else if (plainExists && !newExists && !oldExists) {
            return true;
        }
        // Rare start state 1
        else if (plainExists && newExists && !oldExists) {
            return newFile.delete();
        }
        // Rare start state 2
        else if (!plainExists && newExists && oldExists) {
            // Matches a swap that stopped after renaming plain to old, so new holds the complete
            // contents.
            return restoreFromTemp(file, newFile, oldFile);
        }
        // Rare start state 2 Variant
        else if (plainExists && !newExists && oldExists) {
            return oldFile.delete();
        }
        // Rare start state 3
        else if (plainExists && newExists && oldExists) {
            // If this delete fails, a RuntimeException escapes rather than
            // InvalidFileStateException.
            if (!file.delete()) {
                throw new RuntimeException("Could not delete file when coming in at state with 3 files.");
            }
            return restoreFromTemp(file, newFile, oldFile);
        }

        // If it gets here, there is no valid file state
        String errorMessage = String.format("There is no valid file state for the requested file. Existing files: normal = %b, new = %b, old = %b", plainExists, newExists, oldExists);
        throw new InvalidFileStateException(errorMessage);
    }

    /**
     * True only when new was copied to file, the lengths match and old was deleted. On false, new
     * and old stay, so the next recovery sees the same state again.
     */
    public static boolean restoreFromTemp(File file, File newFile, File oldFile) {
        try {
            FileUtils.copyFile(newFile, file);

        } catch (IOException e) {
            Logger2.INSTANCE.logException(e, "Could not copy new file to original to recover");
            if (file.exists() && !file.delete()) {
                throw new RuntimeException("Could not delete thew new file after it broke while copying to recover.");
            }
            return false;
        }

        // Ensure that the new and normal files have the same length
        if (file.length() == newFile.length()) {
            if (oldFile.delete()) {
                // Result ignored. A leftover new beside plain is state 1 and is dropped on the
                // next recovery.
                newFile.delete();
                return true;
            }
            return false;
        }
        else {
            if (!file.delete()) {
                throw new RuntimeException("Could not delete file that was a different length during recover");
            }
            return false;
        }
    }

    // Renames original to old, new to original, and deletes old, returning true on success.
    public static boolean swapFiles(File file, File oldFile, File newFile) {
        if (file.exists() && newFile.exists()) {
            if (!file.renameTo(oldFile)) {
                return false;
            }

            if (!newFile.renameTo(file)) {
                return false;
            }

            if (!oldFile.delete()) {
                return false;
            }
            return true;
        }
        return false;
    }

    public synchronized static boolean writeStream(File file, InputStream in) throws IOException {
        // Invalid input cannot be written
        if (file == null || in == null) {
            return false;
        }

        // If the file doesn't exist yet, just open the stream and write it
        if (!hasAnyFileState(file)) {
            return StreamFileWriter.write(file, in);
        }

        // File exists already, make this atomic

        if (!isPlainFileOnly(file)) {
            boolean state = false;

            // Check the file state
            try {
                // An InvalidFileStateException is logged and becomes a false return.
                state = recoverFileState(file);
            } catch (InvalidFileStateException e) {
                Logger2.INSTANCE.logException(e, "Could not recover file when writing");
            }

            if (!state) {
                return false;
            }
        }

        // Get the work files
        File newFile = new File(file.getAbsolutePath() + ".new");
        File oldFile = new File(file.getAbsolutePath() + ".old");

        // If it could write the new file, do the swap, otherwise, just quit writing and maintain data integrity
        if (StreamFileWriter.write(newFile, in)) {
            return swapFiles(file, oldFile, newFile);
        }
        else {
            return false;
        }
    }

    public synchronized static boolean writeBytes(File file, byte[] buffer) throws IOException {
        // Null or empty buffers return false, so this method never replaces a file with zero
        // bytes.
        if (buffer == null || buffer.length == 0) {
            return false;
        }

        InputStream in = new ByteArrayInputStream(buffer);
        return writeStream(file, in);
    }
}
