package com.greedygame.android.exceptions;

/**
 * Thrown when a downloaded file is shorter than the length the server announced.
 */
public class FileCorruptException extends Exception {
    public FileCorruptException(String message) {
        super(message);
    }
}
