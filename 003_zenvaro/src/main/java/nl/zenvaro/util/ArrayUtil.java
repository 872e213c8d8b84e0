/*
 * Renders an object array as text through java.util.Arrays; deepToString also descends into nested
 * arrays.
 */
package nl.zenvaro.util;

import java.util.Arrays;

/**
 * Array helpers.
 */
public class ArrayUtil {

    /** The contents of the array, nested arrays included, as "[a, [b, c]]" */
    public static String deepToString(Object[] pArray) {
        // A null array gives "null"; an array that contains itself prints as "[...]" at that
        // point.
        return Arrays.deepToString(pArray);
    }

    /** The contents of the array as "[a, b]" */
    public static String toString(Object[] pArray) {
        return Arrays.toString(pArray);
    }
}
