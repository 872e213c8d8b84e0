/*
 * java.text.Format for a SimpleDateFormat pattern: format accepts a Calendar or a Date, and
 * parsing yields a GregorianCalendar. Each call builds its own SimpleDateFormat from the pattern,
 * so calls share no formatter state.
 */
package org.welrito.swing.text;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A date pattern format (as SimpleDateFormat) for Calendars: formats a Calendar in its own time
 * zone, or a Date, and parses to a GregorianCalendar.
 */
public class SimpleGregorianCalendarFormat extends Format {
	private static final long serialVersionUID = 1L;

	public SimpleGregorianCalendarFormat(String pattern) {
		iPattern = pattern;
	}
	private String iPattern;

	@Override
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		SimpleDateFormat lSimpleDateFormat = new SimpleDateFormat(iPattern);
		if (obj instanceof Calendar) {
			// The Calendar's own zone is used, so the shown fields match the calendar; e.g. a
			// calendar in UTC shows its UTC hour whatever the default zone is.
			lSimpleDateFormat.setTimeZone(((Calendar)obj).getTimeZone());
			return lSimpleDateFormat.format(((Calendar)obj).getTime(), toAppendTo, pos);
		}
		// Any object that is not a Calendar is cast to Date, so other types end in a
		// ClassCastException.
		return lSimpleDateFormat.format((Date)obj, toAppendTo, pos);
	}

	@Override
	public Object parseObject(String source, ParsePosition pos) {
		Date lDate = new SimpleDateFormat(iPattern).parse(source, pos);
		// Parse failure returns null, with the error index left in pos by SimpleDateFormat.
		if (lDate == null) return null;
		// The result is a calendar in the default zone and locale, set to the parsed instant.
		GregorianCalendar lCalendar = new GregorianCalendar();
		lCalendar.setTime(lDate);
		return lCalendar;
	}
}
