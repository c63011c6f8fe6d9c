package com.elraro.message.util;

/**
 * Argument guards that return the checked value, so they can wrap an assignment, and throw
 * NullPointerException carrying the message otherwise.
 */
public class CheckUtil {
    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        else
            return reference;
    }
    
    public static <T> T checkNotEmpty(T reference, Object errorMessage) {
        // Only a String equal to "" counts as empty; values of other types pass unless null.
        if ((reference == null) || "".equals(reference)) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        else
            return reference;
    }
}
