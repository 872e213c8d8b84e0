package nl.zenvaro.util;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.net.QuotedPrintableCodec;

/**
 * Utility functions on the apache common codec library.
 */
public class ApacheCommonCodecUtil
{
    public static String printedQuotableDecode(String text)
    {
        StringBuffer lStringBuffer = new StringBuffer();
        int lStartIdx = 0;
        
        // Scans for encoded words of the form =?charset?Q?text?=. After each one, the remainder
        // becomes the new text and the search restarts at index 0.
        while ((lStartIdx = text.indexOf("=?", lStartIdx)) >= 0) {
            // This search may also match a ?Q? that appears in a later encoded word; such a start,
            // whose own charset is followed by another encoding, is skipped as plain text.
            int lSeparatorIdx = text.indexOf("?Q?", lStartIdx);    // Only Q encoded supported.
            if (lSeparatorIdx < 0)
                break;
            if (text.indexOf('?', lStartIdx + 2) != lSeparatorIdx) {
                lStartIdx += 2;
                continue;
            }
            // Plain text before the encoded word is copied as is.
            lStringBuffer.append(text.subSequence(0, lStartIdx));    // no need to decode before printedQuotableDecoded 
            String lEncoding = text.substring(lStartIdx + 2, lSeparatorIdx);
            // If no closing ?= exists, lEndIdx is -1 and substring throws
            // StringIndexOutOfBoundsException.
            int lEndIdx = text.indexOf("?=", lSeparatorIdx + 3);
            String lQPText = text.substring(lSeparatorIdx + 3, lEndIdx);
            text = text.substring(lEndIdx + 2);
            lStartIdx = 0;
            // In a Q encoded word an underscore stands for a space.
            lStringBuffer.append(printedQuotableDecode(lQPText.replace('_', ' '), lEncoding));
        }
        // Whatever follows the last encoded word is appended undecoded, including the whole input
        // when there are no encoded words.
        lStringBuffer.append(text);
        return lStringBuffer.toString();
    }
    
    public static String printedQuotableDecode(String text, String encoding)
    {
        try {
            QuotedPrintableCodec lQuotedPrintableCodec = new QuotedPrintableCodec();
            
            // A null charset falls back to the codec's default charset.
            if (encoding == null)
                return lQuotedPrintableCodec.decode(text);
            
            return lQuotedPrintableCodec.decode(text, encoding);
        } catch (DecoderException e) {
            // Malformed input and unknown charsets both surface as unchecked RuntimeExceptions.
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }


}
