package com.library.util.common;

public final class CommonUtils {
    private CommonUtils() {
    }

    /** Keeps the digits and the decimal point of a text, e.g. "$0.25/sec" gives "0.25". */
    public static String getDigitsIncludingFractions(String text) {
        return text.replaceAll("[^0-9.]", "");
    }
}
