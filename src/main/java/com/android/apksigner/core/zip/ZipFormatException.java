/*
 * Checked exception for malformed ZIP data, carrying a message and, optionally, the underlying
 * cause.
 */
package com.android.apksigner.core.zip;

public class ZipFormatException extends Exception {

    private static final long serialVersionUID = 1L;

    public ZipFormatException(String message) {
        super(message);
    }

    public ZipFormatException(String message, Throwable cause) {
        super(message, cause);
    }

}
