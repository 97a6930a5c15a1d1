/*
 * Converts digit strings to long or int and returns 0 when EXString.isEmpty rejects the input or
 * when it is not all ASCII digits. For example, "12" gives 12, while "-5" and "1.0" give 0. A
 * digit string beyond the int or long range still reaches valueOf and throws
 * NumberFormatException.
 */
package com.ixronia.screencam.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EXNumber {

    public static final long toLong(String value) {
        if (EXString.isEmpty(value) || !EXNumber.isNumeric(value))
            return 0;
        return Long.valueOf(value);
    }

    public static final int toInt(String value) {
        if (EXString.isEmpty(value) || !EXNumber.isNumeric(value))
            return 0;
        return Integer.valueOf(value);
    }

    public static final boolean isNumeric(String str) {
        // matches() requires the whole string to be digits. The empty string also matches, which
        // is why callers check isEmpty first.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }
}
