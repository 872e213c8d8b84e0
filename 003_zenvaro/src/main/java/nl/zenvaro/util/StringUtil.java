/*
 * Static string helpers for splitting, padding, escaping, wrapping, hex output and turning text
 * into standard Java types.
 */
package nl.zenvaro.util;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * String helpers.
 */
public class StringUtil {

    /** Splits at every occurrence of the whole delimiter; empty tokens are dropped, tokens are not trimmed */
    public static String[] tokenizeDelimitedToArray(String s, String delim) {
        List<String> lTokens = new ArrayList<String>();
        // A null string gives an empty array.
        if (s == null) return new String[0];
        int lStart = 0;
        // Using <= lets the last token, which runs up to the end, be added; example "a,,b" with
        // "," gives "a" and "b".
        while (lStart <= s.length()) {
            int lIdx = s.indexOf(delim, lStart);
            // With no further delimiter, the rest of the string is the last token.
            if (lIdx < 0) lIdx = s.length();
            if (lIdx > lStart) lTokens.add(s.substring(lStart, lIdx));
            lStart = lIdx + delim.length();
        }
        return lTokens.toArray(new String[lTokens.size()]);
    }

    /** True for null or a string of only white space */
    public static boolean isEmpty(String s) {
        // trim counts every character up to a space as white space.
        return s == null || s.trim().length() == 0;
    }

    /** The default when the string is empty, else the string */
    public static String ifEmpty(String s, String pDefault) {
        return isEmpty(s) ? pDefault : s;
    }

    /** True for true, yes, y, on, 1, ja and j, in any case */
    public static boolean equalsTrueInSomeForm(String s) {
        if (s == null) return false;
        // Surrounding spaces are ignored, so " Yes " counts as true.
        String lValue = s.trim().toLowerCase();
        return lValue.equals("true") || lValue.equals("yes") || lValue.equals("y") || lValue.equals("on")
            || lValue.equals("1") || lValue.equals("ja") || lValue.equals("j");
    }

    /** n copies of the string */
    public static String repeat(String s, int n) {
        return n <= 0 ? "" : s.repeat(n);
    }

    /** The first n characters, or the whole string when it is shorter */
    public static String left(String s, int n) {
        // A negative n makes substring throw.
        return s.length() <= n ? s : s.substring(0, n);
    }

    /** The last n characters, or the whole string when it is shorter */
    public static String right(String s, int n) {
        return s.length() <= n ? s : s.substring(s.length() - n);
    }

    /** Pads the string on the left with the pad character up to the length */
    public static String prepad(String s, int pLength, char pPad) {
        StringBuilder lBuilder = new StringBuilder();
        // A string already at or past the length is returned whole, never cut; example prepad("7",
        // 3, '0') gives "007".
        for (int i = s.length(); i < pLength; i++) lBuilder.append(pPad);
        return lBuilder.append(s).toString();
    }

    /** Replaces every literal occurrence */
    public static String replace(String s, String pFrom, String pTo) {
        return s.replace(pFrom, pTo);
    }

    /** Replaces every literal occurrence inside [start, end) only */
    public static String replace(String s, String pFrom, String pTo, int pStart, int pEnd) {
        // Example: replace("aXbX", "X", "-", 0, 2) gives "a-bX".
        return s.substring(0, pStart) + s.substring(pStart, pEnd).replace(pFrom, pTo) + s.substring(pEnd);
    }

    /** Puts the replacement in place of the characters [start, end) */
    public static String replaceSubstring(String s, int pStart, int pEnd, String pReplacement) {
        return s.substring(0, pStart) + pReplacement + s.substring(pEnd);
    }

    /** Removes every character that occurs in chars */
    public static String removeChars(String s, String pChars) {
        StringBuilder lBuilder = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (pChars.indexOf(c) < 0) lBuilder.append(c);
        }
        return lBuilder.toString();
    }

    /** Escapes &amp; &lt; &gt; &quot; and &apos;; null gives "" */
    public static String escapeXML(String s) {
        if (s == null) return "";
        // & is replaced first so the ampersands of the entities that follow are not escaped again;
        // example a<b gives a&lt;b.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    /** UTF-8 percent-encoding, for a user or password inside a URL */
    public static String escapeURL(String s) {
        try {
            // URLEncoder writes a space as +, so every + here was a space (a literal + is already
            // %2B) and becomes %20.
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        }
        catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts a CRLF after every width characters */
    public static String wrap(String s, int pWidth) {
        StringBuilder lBuilder = new StringBuilder();
        for (int i = 0; i < s.length(); i += pWidth) {
            // CRLF goes only between chunks, never at the end; example wrap("abcde", 2) gives
            // "ab", "cd", "e" joined by CRLF.
            if (i > 0) lBuilder.append("\r\n");
            lBuilder.append(s, i, Math.min(s.length(), i + pWidth));
        }
        return lBuilder.toString();
    }

    /** The string's bytes in UTF-8 */
    public static byte[] stringToByteArray(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** Two lower-case hex digits a byte */
    public static String byteToHex(byte[] pBytes) {
        StringBuilder lBuilder = new StringBuilder();
        // The mask makes a negative byte print as two digits: -1 gives "ff".
        for (byte b : pBytes) lBuilder.append(String.format("%02x", b & 0xff));
        return lBuilder.toString();
    }

    /** The index of the n-th (1-based) occurrence of the word, or -1 */
    public static int nthIndexOfWord(String s, String pWord, int n) {
        int lIdx = -1;
        for (int i = 0; i < n; i++) {
            // The search restarts one character past the last match, so occurrences may overlap:
            // nthIndexOfWord("aaa", "aa", 2) gives 1.
            lIdx = s.indexOf(pWord, lIdx + 1);
            if (lIdx < 0) return -1;
        }
        return lIdx;
    }

    public static String makeFirstLetterLowercase(String s) {
        // An empty string makes substring throw.
        return s.substring(0, 1).toLowerCase() + s.substring(1);
    }

    /** Converts the text to the class given (a String, number, Boolean or Calendar); null when it can not */
    public static Object convertStringToStandardTypes(String s, Class pClass) {
        // For String, Object or no class the text comes back unchanged, untrimmed and possibly
        // null.
        if (pClass == null || pClass == String.class || pClass == Object.class) return s;
        if (s == null) return null;
        String lText = s.trim();
        try {
            // Text in none of the true forms, such as "maybe", gives false, not null.
            if (pClass == Boolean.class || pClass == boolean.class) return Boolean.valueOf(equalsTrueInSomeForm(lText));
            if (Calendar.class.isAssignableFrom(pClass)) {
                GregorianCalendar lCalendar = CalendarUtil.quickParseGregorianCalendar(lText);
                // Null when the parsed calendar is not an instance of the requested class.
                return pClass.isInstance(lCalendar) ? lCalendar : null;
            }
            // A comma counts as the decimal point, so "1,5" gives 1.5 as a Double but null as an
            // Integer.
            String lNumber = lText.replace(',', '.');
            if (pClass == Integer.class || pClass == int.class) return Integer.valueOf(lNumber);
            if (pClass == Long.class || pClass == long.class) return Long.valueOf(lNumber);
            if (pClass == Short.class || pClass == short.class) return Short.valueOf(lNumber);
            if (pClass == Byte.class || pClass == byte.class) return Byte.valueOf(lNumber);
            if (pClass == Double.class || pClass == double.class) return Double.valueOf(lNumber);
            if (pClass == Float.class || pClass == float.class) return Float.valueOf(lNumber);
            if (pClass == BigDecimal.class) return new BigDecimal(lNumber);
            if (pClass == BigInteger.class) return new BigInteger(lNumber);
        }
        catch (RuntimeException e) {
            // A parse failure such as NumberFormatException gives null instead of throwing.
            return null;
        }
        // Any other class gives null.
        return null;
    }
}
