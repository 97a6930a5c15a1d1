package com.ixronia.screencam.utils;

public class EXString {

    /**
     * True for null and for text of length 0.
     */
    public static final boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
