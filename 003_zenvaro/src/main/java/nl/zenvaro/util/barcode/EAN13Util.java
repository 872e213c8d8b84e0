package nl.zenvaro.util.barcode;

import nl.zenvaro.util.Log4jUtil;

import org.apache.log4j.Logger;

/**
 * Utility class for EAN-13 barcodes.
 *
 * @version $Revision: 1.2 $
 */
public class EAN13Util {
	public final static String SOURCECODE_VERSION = "$Revision: 1.2 $";
	static Logger log4j = Log4jUtil.createLogger();

    /**
     * Method to determine the checkdigit for the EAN-13 algorithm.
     * 
     * @param  code must have a length of 12 positions
     *
     * @return the checkdigit
     */
    public static int determineCheckDigit(String code)
    {
    	// Callers must pass exactly 12 characters; anything else, including null, is rejected
    	// before the weighting loop runs.
    	if (code == null || code.length() != 12)
    		throw new IllegalArgumentException("Code must be 12 positions");
    	
    	int lValue = 0;
    	int lCnt = 1;
    	// weigh the digits 3,1,3,... starting at the rightmost one
    	// Code is 12 positions:
    	for (int i = code.length()-1; i >= 0; i--)
    	{
    		if (log4j.isDebugEnabled())
    			log4j.debug("adding: " + code.charAt(i));
    		// Odd positions counted from the right weigh 3, even ones weigh 1. A non-digit
    		// character makes parseInt throw NumberFormatException.
    		lValue += (lCnt % 2 == 0 ? 1 : 3) * Integer.parseInt("" + code.charAt(i));
    		lCnt++;
    	}
    	
    	if (log4j.isDebugEnabled())
    		log4j.debug("S: " + lValue);
    	
    	int lRemainder = lValue % 10;    	
    	if (log4j.isDebugEnabled())
    		log4j.debug("M: " + lRemainder);
    	
    	int lCheckDigit = 0;
    	// A remainder of 0 gives check digit 0 rather than 10, so the result always stays in 0..9.
    	// Example: sum 57 gives remainder 7 and check digit 3.
    	if (lRemainder != 0)
    		lCheckDigit = 10 - lRemainder;
    	
    	return lCheckDigit;    	
    }

    public static boolean validate(String code)
    {
    	if (code == null || code.length() != 13)
    		return false;
    	
    	int lLength = code.length();
    	// The first 12 characters go through the same computation, so the length check above keeps
    	// determineCheckDigit from rejecting the length; a non-digit character makes the code invalid.
    	try
    	{
    		int lCheckDigit = determineCheckDigit(code.substring(0, lLength-1));
    		return Integer.parseInt(code.substring(lLength-1, lLength)) == lCheckDigit;
    	}
    	catch (NumberFormatException e)
    	{
    		return false;
    	}
    }
}
