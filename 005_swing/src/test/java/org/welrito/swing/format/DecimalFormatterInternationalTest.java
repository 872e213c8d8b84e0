/*
 * Checks that the formatter parses numbers written in either separator convention; when both
 * separators appear, the last one is the decimal separator.
 */
package org.welrito.swing.format;

import static org.junit.Assert.*;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.junit.Test;

public class DecimalFormatterInternationalTest {

	@Test
	public void bothSeparatorsTheLastIsDecimal() throws Exception {
		DecimalFormatterInternational lFormatter = new DecimalFormatterInternational(new DecimalFormat("#,##0.###", new DecimalFormatSymbols(Locale.GERMANY)));
		lFormatter.setValueClass(Double.class);
		assertEquals(1234.5, lFormatter.stringToValue("1.234,5"));
		assertEquals(1234.5, lFormatter.stringToValue("1,234.5"));
		// A lone dot is read as the decimal separator, even though the German pattern groups with
		// dots.
		assertEquals(2.5, lFormatter.stringToValue("2.5"));
		// Empty input gives null, not zero.
		assertNull(lFormatter.stringToValue(""));
	}
}
