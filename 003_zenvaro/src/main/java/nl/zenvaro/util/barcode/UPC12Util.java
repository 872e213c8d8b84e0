package nl.zenvaro.util.barcode;

import nl.zenvaro.util.Log4jUtil;

import org.apache.log4j.Logger;

/**
 * Utility class for UPC-12 barcodes.
 *
 * @version $Revision: 1.2 $
 */
public class UPC12Util {
    /**
     * Source code version
     */
    public final static String SOURCECODE_VERSION = "$Revision: 1.2 $";
    static Logger log4j = Log4jUtil.createLogger();

    /**
     * Method to determine the checkdigit for a UPC-12 code.
     * 
     * @param  code must have a length of 11 positions
     *
     * @return the checkdigit
     */
    public static int determineCheckDigit(String code)
    {
    	// Same weighting as EAN-13 but over 11 positions, so callers must pass exactly 11
    	// characters; null or other lengths throw.
    	if (code == null || code.length() != 11)
    		throw new IllegalArgumentException("Code must be 11 positions");
    	
    	int lValue = 0;
    	int lCnt = 1;
    	// weigh the digits 3,1,3,... starting at the rightmost one
    	// Code is 11 positions:
    	for (int i = code.length()-1; i >= 0; i--)
    	{
    		if (log4j.isDebugEnabled())
    			log4j.debug("adding: " + code.charAt(i));
    		// The rightmost digit weighs 3, then the weights alternate with 1. A non-digit throws
    		// NumberFormatException from parseInt.
    		lValue += (lCnt % 2 == 0 ? 1 : 3) * Integer.parseInt("" + code.charAt(i));
    		lCnt++;
    	}
    	
    	if (log4j.isDebugEnabled())
    		log4j.debug("S: " + lValue);
    	
    	int lRemainder = lValue % 10;    	
    	if (log4j.isDebugEnabled())
    		log4j.debug("M: " + lRemainder);
    	
    	int lCheckDigit = 0;
    	// Zero remainder maps to 0, so the digit is always 0..9. Example: sum 60 gives check digit
    	// 0, sum 64 gives 6.
    	if (lRemainder != 0)
    		lCheckDigit = 10 - lRemainder;
    	
    	return lCheckDigit;
    }

    public static boolean validate(String code)
    {
    	if (code == null || code.length() != 12)
    		return false;

    	int lLength = code.length();
    	// The 12-character check above guarantees exactly 11 characters reach determineCheckDigit,
    	// so it cannot throw on length.
    	try {
    		int lCheckDigit = determineCheckDigit(code.substring(0, lLength-1));
    		return Integer.parseInt(code.substring(lLength-1, lLength)) == lCheckDigit;
    	} catch (NumberFormatException e) {
    		return false;
    	}
    }
}
