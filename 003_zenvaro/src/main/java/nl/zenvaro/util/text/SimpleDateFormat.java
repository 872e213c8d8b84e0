/*
 * Wraps a template java.text.SimpleDateFormat so that each thread formats and parses with its own
 * clone of it, created lazily through a ThreadLocal. Format, parse and getter calls go to the
 * calling thread's clone. Setters change the template and then call templateChanged, which swaps
 * in a new ThreadLocal, so clones made before the change are no longer reached. A thread's clone
 * therefore reflects every setter called before that thread's first delegated call after the last
 * change.
 */
package nl.zenvaro.util.text;

import java.text.AttributedCharacterIterator;
import java.text.DateFormatSymbols;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * <p>Thread-safe variant of <code>java.text.SimpleDateFormat</code>.</p>
 * <p>Every thread works on its own clone of a template
 * <code>java.text.SimpleDateFormat</code>, to which all calls are delegated.</p>
 *
 */
public class SimpleDateFormat extends java.text.SimpleDateFormat {

	/** thread local variable, which contains the 'possibly not thread-safe' SimpleDateFormat */
	private volatile ThreadLocal<java.text.SimpleDateFormat> iThreadLocal = new ThreadLocal<java.text.SimpleDateFormat>() {
		// Runs only on a thread's first get from this ThreadLocal, which comes after the
		// constructor has assigned iTemplate, even though this field initializer runs before the
		// constructor body.
		@Override
		protected java.text.SimpleDateFormat initialValue() {
			return (java.text.SimpleDateFormat) iTemplate.clone();
		}
	};
	/** template java.text.SimpleDateFormat. First instance is not used, only cloned from */
	private java.text.SimpleDateFormat iTemplate = null;

	/**
	 * The superclass gets its own default setup, while iTemplate holds the instance that threads
	 * clone.
	 */
	public SimpleDateFormat() {
		iTemplate = new java.text.SimpleDateFormat();
	}

	/**
	 * Each constructor passes the same arguments to super and to the template, so the inherited
	 * state and the template start from the same pattern.
	 */
	public SimpleDateFormat(String pPattern, DateFormatSymbols pSymbols) {
		super(pPattern, pSymbols);
		iTemplate = new java.text.SimpleDateFormat(pPattern, pSymbols);
	}

	public SimpleDateFormat(String pPattern, Locale pLocale) {
		super(pPattern, pLocale);
		iTemplate = new java.text.SimpleDateFormat(pPattern, pLocale);
	}

	public SimpleDateFormat(String pPattern) {
		super(pPattern);
		iTemplate = new java.text.SimpleDateFormat(pPattern);
	}

	@Override
	public void applyLocalizedPattern(String pPattern) {
		// Changing only the template would leave threads on their old clones, so templateChanged
		// must follow every setter.
		iTemplate.applyLocalizedPattern(pPattern);
		templateChanged();
	}

	@Override
	public void applyPattern(String pPattern) {
		// Setters change the template, and every thread clones the changed template on its next
		// call.
		iTemplate.applyPattern(pPattern);
		templateChanged();
	}

	@Override
	public Object clone() {
		// Returns a copy of the calling thread's java.text.SimpleDateFormat, not an instance of
		// this wrapper, so the copy is not backed by a per-thread clone.
		return iThreadLocal.get().clone();
	}

	/**
	 * Equality and hashCode follow the calling thread's clone.
	 */
	@Override
	public boolean equals(Object pObject) {
		return iThreadLocal.get().equals(pObject);
	}

	@Override
	public StringBuffer format(Date pDate, StringBuffer pToAppendTo, FieldPosition pFieldPosition) {
		// Each thread formats with its own instance, so no two threads share the calendar that a
		// format call works on.
		return iThreadLocal.get().format(pDate, pToAppendTo, pFieldPosition);
	}

	@Override
	public AttributedCharacterIterator formatToCharacterIterator(Object pObject) {
		return iThreadLocal.get().formatToCharacterIterator(pObject);
	}

	@Override
	public Date get2DigitYearStart() {
		return iThreadLocal.get().get2DigitYearStart();
	}

	@Override
	public DateFormatSymbols getDateFormatSymbols() {
		return iThreadLocal.get().getDateFormatSymbols();
	}

	@Override
	public int hashCode() {
		// The hash comes from the calling thread's clone, matching equals, so two threads holding
		// clones of one template get the same value.
		return iThreadLocal.get().hashCode();
	}

	@Override
	public Date parse(String pString, ParsePosition pPos) {
		return iThreadLocal.get().parse(pString, pPos);
	}

	@Override
	public void set2DigitYearStart(Date pStartDate) {
		// Same order as the other setters: first update the template, then discard the per-thread
		// clones.
		iTemplate.set2DigitYearStart(pStartDate);
		templateChanged();
	}

	@Override
	public void setDateFormatSymbols(DateFormatSymbols pNewFormatSymbols) {
		iTemplate.setDateFormatSymbols(pNewFormatSymbols);
		templateChanged();
	}

	@Override
	public String toLocalizedPattern() {
		return iThreadLocal.get().toLocalizedPattern();
	}

	@Override
	public String toPattern() {
		return iThreadLocal.get().toPattern();
	}

	@Override
	public Calendar getCalendar() {
		return iThreadLocal.get().getCalendar();
	}

	@Override
	public NumberFormat getNumberFormat() {
		return iThreadLocal.get().getNumberFormat();
	}

	@Override
	public TimeZone getTimeZone() {
		return iThreadLocal.get().getTimeZone();
	}

	@Override
	public boolean isLenient() {
		return iThreadLocal.get().isLenient();
	}

	@Override
	public Date parse(String pSource) throws ParseException {
		return iThreadLocal.get().parse(pSource);
	}

	@Override
	public Object parseObject(String pSource, ParsePosition pPos) {
		return iThreadLocal.get().parseObject(pSource, pPos);
	}

	@Override
	public void setCalendar(Calendar pNewCalendar) {
		iTemplate.setCalendar(pNewCalendar);
		templateChanged();
	}

	@Override
	public void setLenient(boolean pLenient) {
		iTemplate.setLenient(pLenient);
		templateChanged();
	}

	@Override
	public void setNumberFormat(NumberFormat pNewNumberFormat) {
		iTemplate.setNumberFormat(pNewNumberFormat);
		templateChanged();
	}

	@Override
	public void setTimeZone(TimeZone pZone) {
		iTemplate.setTimeZone(pZone);
		templateChanged();
	}

	@Override
	public Object parseObject(String pSource) throws ParseException {
		return iThreadLocal.get().parseObject(pSource);
	}

	/** drops every thread's clone, so that each thread clones the changed template on its next call */
	private void templateChanged() {
		// Replacing the ThreadLocal reference, rather than clearing a value, drops the clones held
		// by every thread. Because the field is volatile, other threads see the new ThreadLocal
		// and clone the updated template on their next call.
		iThreadLocal = ThreadLocal.withInitial(() -> (java.text.SimpleDateFormat) iTemplate.clone());
	}
}
