/*
 * Unchecked exception that Bytes throws when an offset plus the value's width runs past the end of
 * the array; every constructor only forwards to RuntimeException's matching one.
 */
package com.garlatro.util;

public class DataCastOutOfBound extends RuntimeException{
    public DataCastOutOfBound() {
    }

    public DataCastOutOfBound(String message) {
        super(message);
    }

    public DataCastOutOfBound(String message, Throwable cause) {
        super(message, cause);
    }

    public DataCastOutOfBound(Throwable cause) {
        super(cause);
    }

    public DataCastOutOfBound(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
