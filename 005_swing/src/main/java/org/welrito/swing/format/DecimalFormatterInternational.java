/*
 * Parses numbers after rewriting the text into the format's own notation: the last '.' or ','
 * becomes the locale's decimal separator, any other '.' or ',' is dropped, and NumberFormatter
 * then parses the result.
 */
package org.welrito.swing.format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.text.NumberFormatter;

/**
 * A NumberFormatter that reads both '.' and ',' as the decimal separator, whatever the locale: where both occur,
 * the last one separates the decimals and the others group. An empty text gives null.
 */
public class DecimalFormatterInternational
extends NumberFormatter {
	private static final long serialVersionUID = 1L;

	public DecimalFormatterInternational() {
		this((DecimalFormat)NumberFormat.getNumberInstance());
	}

	public DecimalFormatterInternational(DecimalFormat pDecimalFormat) {
		super(pDecimalFormat);
	}

	@Override
	public Object stringToValue(String pText) throws ParseException {
		if (pText == null || pText.trim().length() == 0) return null;
		DecimalFormatSymbols lSymbols = ((DecimalFormat)getFormat()).getDecimalFormatSymbols();
		// "1.234,56" has its last separator at index 5 and becomes 1234, the decimal separator,
		// then 56; "1.000" becomes 1 with three zero decimals, so 1 and not 1000. Text with no
		// separator gives -1 and nothing is replaced.
		int lDecimalIdx = Math.max(pText.lastIndexOf('.'), pText.lastIndexOf(','));
		StringBuilder lText = new StringBuilder();
		for (int i = 0; i < pText.length(); i++) {
			char lChar = pText.charAt(i);
			if (i == lDecimalIdx) lText.append(lSymbols.getDecimalSeparator());
			else if (lChar != '.' && lChar != ',') lText.append(lChar);
		}
		return super.stringToValue(lText.toString().trim());
	}
}
