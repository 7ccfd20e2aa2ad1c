package com.lanrivio.googledriverest.Helper;

/**
 * Error reported by the Drive helper's listeners, for example when a file to download is not
 * there.
 */
public class GDException extends Exception {

    public GDException(String message) {
        super(message);
    }
}
