package com.galtetor.core.io;

/**
 * Thrown when a file's atomic-write pair (the file with its ".new" and ".old" siblings) is in a
 * state that can't be recovered.
 */
public class InvalidFileStateException extends Exception {

    public InvalidFileStateException(String message) {
        super(message);
    }
}
