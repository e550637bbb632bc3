package com.galtetor.core.io.jfif;

import java.io.File;
import java.io.IOException;

import unnamed.StreamCloser;

public class JfifValidator {

    /**
     * Checks whether the JPG/JFIF image is complete by looking for an end of image marker at its end.
     *
     * @param fileForTest the file to verify.
     *
     * @return true if complete.
     */
    public static boolean isComplete(File fileForTest) {
        // Declared outside the try block so the finally block can close it.
        JFIFReader in = null;
        try {
            in = new JFIFReader(fileForTest);
            // Only EOI counts as complete. Finding any other marker returns false.
            return in.findEndMarker() == JfifMarker.EOI.marker;
        } catch (IOException e) {
            // The file could not be read.
            return false;
        } catch (IllegalArgumentException e) {
            // No end of image marker found.
            return false;
        } finally {
            StreamCloser.closeQuietly(in);
        }
    }
}
