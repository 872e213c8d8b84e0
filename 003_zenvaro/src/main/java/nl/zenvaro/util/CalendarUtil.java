package nl.zenvaro.util;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Utility functions for working with calendars. The goal is to provide a
 * simple and easy to use interface to the GregorianCalendar class.
 * 
 * Useful for moving around in dates, calculating differences bewteen dates and
 * performing some useful comparisons bewteen calendars.
 * <P>
 * Pay special attention when moving between epochs and Calendar timestamps. 
 * Remember the UNIX epoch for instance is defined from 00:00:00 UTC 
 * January 1, 1970. So be sure to take time zones into account. 
 */
public class CalendarUtil
{
  /**
   * The revision value is kept only as text for reporting and is never parsed.
   */
  public static final String SOURCECODE_VERSION =
    "$Revision: 1.10 $";

  // The logger.
  static Logger cLog4J = Logger.getLogger(Calendar.class.getName());
  /**
   * Milliseconds per minute, 60 * 1000 = 60,000. The L suffix forces long arithmetic in the
   * constants built from it.
   */
  public static final long MILLISECS_PER_MINUTE = 60L * 1000;
  public static final long MILLISECS_PER_HOUR = 60L * 60 * 1000;
  /**
   * Milliseconds per day, 24 * 3,600,000 = 86,400,000. It assumes every day is 24 hours, so
   * callers correct for daylight saving before dividing by it.
   */
  protected static final long MILLISECS_PER_DAY = 24 * MILLISECS_PER_HOUR;
  
  /**
   * The starting epoch day for our time measure units
   * as expressed in Julian Day Number (JDN). Equals: <BR>
   * 0 hours UTC, January 1, 1970.
   */
  public static final long EPOCH_UNIX_ERA_DAY = 2440588L;

  /**
   * Formats a calendar to a simple 'yyyy-mm-dd hh:mm:ss'
   * format and takes care of null values etc.
   * The time is left out when it is 00:00:00.
   * TimeZone information is ignored.
   * This method is for quick, simple printouts not for production use.
   */
  public static String quickFormatCalendar(Calendar pCalendar)
  {
    if (pCalendar == null)
    {
      return "null";
    }
    StringBuffer lStringBuffer = new StringBuffer();
    lStringBuffer.append(quickFormatCalendarDate(pCalendar));
    // Milliseconds are not checked, so a time of 00:00:00.500 still prints as a date only.
    if (pCalendar.get(Calendar.HOUR_OF_DAY) != 0 ||
        pCalendar.get(Calendar.MINUTE) != 0 ||
        pCalendar.get(Calendar.SECOND) != 0)
    {
      lStringBuffer.append(" ");
      lStringBuffer.append(quickFormatCalendarTime(pCalendar));
    }
    return lStringBuffer.toString();
  }

  /**
   * Formats a calendar to a simple 'yyyy-mm-dd hh:mm:ss'
   * format and takes care of null values etc.
   * TimeZone information is ignored.
   * This method is for quick, simple printouts not for production use.
   * @see #quickParseGregorianCalendarFull
   */
  public static String quickFormatCalendarDateTime(Calendar pCalendar)
  {
    if (pCalendar == null)
    {
      return "null";
    }
    StringBuffer lStringBuffer = new StringBuffer();
    lStringBuffer.append(quickFormatCalendarDate(pCalendar));
    lStringBuffer.append(" ");
    lStringBuffer.append(quickFormatCalendarTime(pCalendar));
    return lStringBuffer.toString();
  }

  /**
   * Formats a calendar to a simple date (eg, yyyy-mm-dd)
   * and takes care of null values etc.
   * TimeZone information is ignored.
   * This method is for quick, simple printouts not for production use.
   */
  public static String quickFormatCalendarDate(Calendar pCalendar)
  {
    if (pCalendar == null)
    {
      return "null";
    }
    // A calendar whose year, month and date all read 0 prints as an empty string instead of a
    // date.
    if (pCalendar.get(Calendar.YEAR) == 0 &&
        pCalendar.get(Calendar.MONTH) == 0 &&
        pCalendar.get(Calendar.DATE) == 0)
    {
      return "";
    }
    StringBuffer lStringBuffer = new StringBuffer();
    lStringBuffer.append(pCalendar.get(Calendar.YEAR));
    lStringBuffer.append("-");
    // MONTH is zero-based, so the pad test is "< 9". MONTH 8 prints as "09" and MONTH 9 prints as
    // "10".
    lStringBuffer.append((pCalendar.get(Calendar.MONTH) < 9 ? "0" : "") +
                         (pCalendar.get(Calendar.MONTH) + 1));
    lStringBuffer.append("-");
    lStringBuffer.append((pCalendar.get(Calendar.DATE) < 10 ? "0" : "") +
                         pCalendar.get(Calendar.DATE));
    return lStringBuffer.toString();
  }

  /**
   * Formats a calendar to a simple time (eg, hh:mm:ss)
   * and takes care of null values etc.
   * TimeZone information is ignored.
   * This method is for quick, simple printouts not for production use.
   */
  public static String quickFormatCalendarTime(Calendar pCalendar)
  {
    if (pCalendar == null)
    {
      return "null";
    }
    StringBuffer lStringBuffer = new StringBuffer();
    lStringBuffer.append((pCalendar.get(Calendar.HOUR_OF_DAY) < 10 ? "0" : "") + pCalendar.get(Calendar.HOUR_OF_DAY));
    lStringBuffer.append(":");
    lStringBuffer.append((pCalendar.get(Calendar.MINUTE) < 10 ? "0" : "") + pCalendar.get(Calendar.MINUTE));
    lStringBuffer.append(":");
    lStringBuffer.append((pCalendar.get(Calendar.SECOND) < 10 ? "0" : "") + pCalendar.get(Calendar.SECOND));
    return lStringBuffer.toString();
  }

  /**
   * Parses a string of one of the following formats to a GregorianCalendar:
   * <LI>YYYY-MM-DD hh:mm:ss
   * <LI>YYYY-MM-DD (time will be 00:00:00)
   * <LI>hh:mm:ss (year, month and date will be '1')
   * If the input = <code>null</code> then <code>null</code> is returned.
   * An <code>IllegalArgumentException</code> is thrown if the string cannot 
   * be parsed.
   * <BR>
   * TimeZone information is ignored.
   * This method is for quick, simple printouts not for production use.
   */
  public static GregorianCalendar
    quickParseGregorianCalendar(String value)
  {
    // Null, the empty string and the literal "null" all give null, so the "null" text written by
    // the format methods parses back to null.
    if (value == null || value.length() == 0 ||
        "null".equals(value))
    {
      return null;
    }
    // The format is picked by length only: 19 for date and time, 10 for a date, 8 for a time. Any
    // other length is rejected here.
    if (value.length() == 19)
    {
      return quickParseGregorianCalendarFull(value);
    }
    else if (value.length() == 10)
    {
      return quickParseGregorianCalendarDate(value);
    }
    else if (value.length() == 8)
    {
      return quickParseGregorianCalendarTime(value);
    }
    else
    {
      throw new IllegalArgumentException("'" + value +
        "' cannot be parsed, please use format: YYYY-MM-DD hh:mm:ss");
    }
  }

  /**
   * The input String should have the form: YYYY-MM-DD hh:mm:ss
   * If the input = <code>null</code>, then <code>null</code> is returned.
   * An <code>IllegalArgumentException</code> is thrown if the string cannot 
   * be parsed.
   * <BR>
   * TimeZone information is ignored.
   * This method is for quick, simple usage not for production use.
   */
  public static GregorianCalendar
    quickParseGregorianCalendarFull(String value)
  {
    if (value == null || value.length() == 0 ||
        "null".equals(value))
    {
      return null;
    }
    if (value.length() != 19)
    {
      throw new IllegalArgumentException(
        "Error parsing gregorian calendar: " +
        value + ", format: " +
        "YYYY-MM-DD hh:mm:ss");
    }
    
    try
    {
      // Only the digit positions are read and the separator characters are never checked, so
      // "YYYY/MM/DD hh.mm.ss" parses the same way.
      int lYear = Integer.parseInt(value.substring(0, 4));
      int lMonth = Integer.parseInt(value.substring(5, 7)) - 1; // Months start at 0
      int lDay = Integer.parseInt(value.substring(8, 10));
      int lHour = Integer.parseInt(value.substring(11, 13));
      int lMinute = Integer.parseInt(value.substring(14, 16));
      int lSecond = Integer.parseInt(value.substring(17, 19));
      // GregorianCalendar is lenient by default, so out-of-range values roll over instead of
      // failing. Month 13 becomes January of the next year.
      return new GregorianCalendar(lYear, lMonth, lDay,
                                   lHour, lMinute, lSecond);
    }
    catch (NumberFormatException e)
    {
      throw new IllegalArgumentException("'" + value + "' cannot be parsed, please use format: YYYY-MM-DD hh:mm:ss");
    }
  }

  /**
   * The input String should have the form: YYYY-MM-DD
   * The time will be set to 00:00:00.
   * If the input = <code>null</code>, then <code>null</code> is returned.
   * An <code>IllegalArgumentException</code> is thrown if the string cannot be parsed.
   * <BR>
   * TimeZone information is ignored.
   * This method is for quick, simple usage not for production use.
   */
  public static GregorianCalendar
    quickParseGregorianCalendarDate(String value)
  {
    if (value == null || value.length() == 0 ||
        "null".equals(value))
    {
      return null;
    }
    if (value.length() != 10)
    {
      throw new IllegalArgumentException(
        "Error parsing gregorian calendar: " +
        value + ", format: " +
        "YYYY-MM-DD");
    }
    
    try
    {
      int lYear = Integer.parseInt(value.substring(0, 4));
      int lMonth = Integer.parseInt(value.substring(5, 7)) - 1; // Months start at 0
      int lDay = Integer.parseInt(value.substring(8, 10));
      return new GregorianCalendar(lYear, lMonth, lDay, 0, 0, 0);
    }
    catch (NumberFormatException e)
    {
      throw new IllegalArgumentException("'" + value + "' cannot be parsed, please use format: YYYY-MM-DD");
    }
  }

  /**
   * The input String should have the form: hh:mm:ss.
   * The date will be set to 1-1-1, as clearDate does
   * If the input = <code>null</code>, then <code>null</code> is returned.
   * An <code>IllegalArgumentException</code> is thrown if the string cannot be parsed.
   * <BR>
   * TimeZone information is ignored.
   * This method is for quick, simple usage not for production use.
   */
  public static GregorianCalendar
    quickParseGregorianCalendarTime(String value)
  {
    if (value == null || value.length() == 0 ||
        "null".equals(value))
    {
      return null;
    }
    // This is a minimum length, not an exact one. The fields are split on ':', so each part may
    // have any number of digits.
    if (value.length() < 8)
    {
      throw new IllegalArgumentException(
        "Error parsing gregorian calendar: " +
        value + ", format: " +
        "hh:mm:ss");
    }
    try
    {
      String[] lSplitted = StringUtil.tokenizeDelimitedToArray(value, ":");
      int lHour = Integer.parseInt(lSplitted[0]);
      int lMinute = Integer.parseInt(lSplitted[1]);
      int lSecond = Integer.parseInt(lSplitted[2]);
      // The date part is fixed at year 1, MONTH 0 (January), day 1, as in clearDate. Only the time
      // fields come from the input.
      return new GregorianCalendar(1, 0, 1, lHour, lMinute, lSecond);
    }
    catch (NumberFormatException e)
    {
      throw new IllegalArgumentException("'" + value + "' cannot be parsed, please use format: hh:mm:ss");
    }
  }

  /**
   * Given a date it will calculate the first day of the week, using the
   * calendar's first day of the week.
   * WARNING:
   * <BR>
   * Method works on the input date. Use cloned().
   */
  public static Calendar gotoFirstDateOfWeek(Calendar c)
  {
    // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and the first day of the week depends on
    // the calendar's locale.
    int lFirstDayOfWeek = c.getFirstDayOfWeek();
    int lCurrentDayOfWeek = c.get(Calendar.DAY_OF_WEEK);
    int lDelta = 0;
    if (lFirstDayOfWeek <= lCurrentDayOfWeek)
    {
      lDelta = -lCurrentDayOfWeek + lFirstDayOfWeek;
    }
    else
    {
      // The current day comes before the first day of the week in numbering, so the step goes back
      // into the previous week. With Monday (2) as first day and Sunday (1) as current, the delta
      // is -1 - (7 - 2) = -6.
      lDelta = -lCurrentDayOfWeek - (7 - lFirstDayOfWeek);
    }
    c.add(Calendar.DAY_OF_MONTH, lDelta);
    return c;
  }

  /**
   * Given a date it will calculate the last day of the week, using the
   * calendar's first day of the week.
   * WARNING:
   * <BR>
   * Method works on the input date. Use cloned().
   */
  public static Calendar gotoLastDateOfWeek(Calendar c)
  {
    // The week end is always six days after the week start, so both methods follow the same
    // first-day rule.
    c = gotoFirstDateOfWeek(c);
    c.add(Calendar.DAY_OF_MONTH, 6);
    return c;
  }

  /**
   * Given a date it will calculate the first day of the month.
   * WARNING:
   * <BR>
   * Method works on the input date. Use cloned().
   */
  public static Calendar gotoFirstDateOfMonth(Calendar c)
  {
    c.set(Calendar.DAY_OF_MONTH, 1);
    return c;
  }

  /**
   * Given a date it will calculate the last day of the month.
   * WARNING:
   * <BR>
   * Method works on the input date. Use cloned().
   */
  public static Calendar gotoLastDateOfMonth(Calendar c)
  {
    // The day is set to 1 before the month is moved, so the month add cannot be clamped. Starting
    // from day 31 of a month, adding a month could clamp to the 28th, 29th or 30th. The day step
    // below would then land on the wrong date.
    c.set(Calendar.DAY_OF_MONTH, 1);
    c.add(Calendar.MONTH, 1);
    c.add(Calendar.DAY_OF_MONTH, -1);
    return c;
  }

  /**
   * Given a date it will calculate the first day of last x months where 'x'
   * is indicated by the parameter <PARAM>months</PARAM>.
   * WARNING:
   * <BR>
   * Method works on the input date. Use cloned().
   * 
   * @param c
   * @param months
   * @return Calendar
   */
  public static Calendar gotoFirstDateOfLastFewMonths(Calendar c, int months)
  {
    // This step only sets the day to the last day of the previous month. The months argument is
    // used by the month step below, not by this call.
    gotoLastDateOfLastFewMonths(c, months);
    c.set(Calendar.DAY_OF_MONTH, 1);
    // From day 1 of the previous month, this goes back months - 1 further. With months = 3 the
    // result is the first day of the third month back.
    c.add(Calendar.MONTH, -1 * months + 1);
    return c;
  }

  /**
   * Given a date it will calculate the last day of the last month.
   * WARNING:
   * <BR>
   * Method works on the input date. Use cloned().
   * 
   * @param c
   * @param months
   * @return Calendar
   */
  public static Calendar gotoLastDateOfLastFewMonths(Calendar c, int months)
  {
    c.set(Calendar.DAY_OF_MONTH, 1);
    c.add(Calendar.DAY_OF_MONTH, -1);
    return c;
  }

  /**
   * Given a date it will calculate the first day of the quarter.
   * WARNING:
   * <BR>
   * Method works on the input date. Use cloned().
   */
  public static Calendar gotoFirstDateOfQuarter(Calendar c)
  {
    // The day is set to 1 before the month changes, so a day that does not exist in the target
    // month cannot roll forward. Day 31 would turn an April date into May 1.
    c.set(Calendar.DAY_OF_MONTH, 1);
    // Integer division rounds down to the quarter's first month: MONTH 7 (August) gives 7 / 3 * 3
    // = 6 (July).
    c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3);
    return c;
  }

  /**
   * Given a date it will calculate the last day of the quarter.
   * WARNING:
   * <BR>
   * Method works on the input date. Use cloned().
   */
  public static Calendar gotoLastDateOfQuarter(Calendar c)
  {
    gotoFirstDateOfQuarter(c);
    // From the first day of the quarter, three months on and one day back gives its last day,
    // whatever the month lengths are.
    c.add(Calendar.MONTH, 3);
    c.add(Calendar.DAY_OF_MONTH, -1);
    return c;
  }

  /**
   * Given a date it will calculate the first day of the half year.
   * WARNING:
   * <BR>
   * Method works on the input date. Use cloned().
   */
  public static Calendar gotoFirstDateOfHalfyear(Calendar c)
  {
    c.set(Calendar.DAY_OF_MONTH, 1);
    // Same rounding as for quarters, with a step of 6: MONTH 7 gives 6 and MONTH 5 gives 0.
    c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 6 * 6);
    return c;
  }

  /**
   * Given a date it will calculate the last day of the half year.
   * WARNING:
   * <BR>
   * Method works on the input date. Use cloned().
   */
  public static Calendar gotoLastDateOfHalfyear(Calendar c)
  {
    gotoFirstDateOfHalfyear(c);
    c.add(Calendar.MONTH, 6);
    c.add(Calendar.DAY_OF_MONTH, -1);
    return c;
  }

  /**
   * Given a date it will calculate the first day of the year.
   * WARNING:
   * <BR>
   * Method works on the input date. Use cloned().
   */
  public static Calendar gotoFirstDateOfYear(Calendar c)
  {
    c.set(Calendar.DAY_OF_MONTH, 1);
    c.set(Calendar.MONTH, 0);
    return c;
  }

  /**
   * Given a date it will calculate the last day of the year.
   * WARNING:
   * <BR>
   * Method works on the input date. Use cloned().
   */
  public static Calendar gotoLastDateOfYear(Calendar c)
  {
    // Calendar.set only records the fields and resolves them later, so December 31 results once
    // both fields are set.
    c.set(Calendar.DAY_OF_MONTH, 31);
    c.set(Calendar.MONTH, 11);
    return c;
  }

  /**
   * Sets the year, month and day to default values.
   * This will leave only the time.
   * WARNING:
   * <BR>
   * Method works on the input date. Use cloned().
   */
  public static Calendar clearDate(Calendar c)
  {
    // The date becomes year 1, January 1, leaving only the time of day to vary.
    c.set(Calendar.YEAR, 1);
    c.set(Calendar.MONTH, 0);
    c.set(Calendar.DAY_OF_MONTH, 1);
    return c;
  }

  /**
   * Sets the hour, minutes, seconds and milliseconds to default values.
   * This will clear the time and leave only the date.
   * WARNING:
   * <BR>
   * Method works on the input date. Use cloned().
   */
  public static Calendar clearTime(Calendar c)
  {
    return setTimeToMidnight(c);
  }

  /**
   * Sets the hour, minutes, seconds and milliseconds to default values.
   * <BR>
   * WARNING:
   * <BR>
   * Method works on the input date. Use cloned().
   */
  public static Calendar setTimeToMidnight(Calendar c)
  {
    c.set(Calendar.HOUR_OF_DAY, 0);
    c.set(Calendar.MINUTE, 0);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
    return c;
  }

  /**
   * Sets the hour, minutes, seconds and milliseconds to 23:59:59.999.
   * <BR>
   * WARNING:
   * <BR>
   * Method works on the input date. Use cloned().
   */
  public static Calendar setTimeToJustBeforeMidnight(Calendar c)
  {
    // This is the last millisecond of the day, which suits inclusive end-of-day bounds.
    c.set(Calendar.HOUR_OF_DAY, 23);
    c.set(Calendar.MINUTE, 59);
    c.set(Calendar.SECOND, 59);
    c.set(Calendar.MILLISECOND, 999);
    return c;
  }

  /**
   * Copies date from one calendar field to another.
   * <BR>
   * WARNING:
   * <BR>
   * Method works on the input date. Use cloned().
   */
  public static Calendar copyDate(Calendar from, Calendar to)
  {
    to.set(Calendar.YEAR, from.get(Calendar.YEAR));
    to.set(Calendar.MONTH, from.get(Calendar.MONTH));
    to.set(Calendar.DAY_OF_MONTH, from.get(Calendar.DAY_OF_MONTH));
    return to;
  }

  /**
   * Copies time from one calendar field to another.
   * <BR>
   * WARNING:
   * <BR>
   * Method works on the input date. Use cloned().
   */
  public static Calendar copyTime(Calendar from, Calendar to)
  {
    to.set(Calendar.HOUR_OF_DAY, from.get(Calendar.HOUR_OF_DAY));
    to.set(Calendar.MINUTE, from.get(Calendar.MINUTE));
    to.set(Calendar.SECOND, from.get(Calendar.SECOND));
    to.set(Calendar.MILLISECOND, from.get(Calendar.MILLISECOND));
    return to;
  }

  /**
   * Tests whether the dates (year, month and day) inside the two calendars are equal.
   */
  public static boolean isSameDate(Calendar c1, Calendar c2)
  {
    // Two nulls count as the same, and one null with one non-null counts as different. The same
    // rule applies in the other isSame methods.
    if (c1 == null && c2 == null)
    {
      return true;
    }
    if (c1 != null && c2 == null)
    {
      return false;
    }
    if (c1 == null && c2 != null)
    {
      return false;
    }
    return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
           c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH) &&
           c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH);
  }

  /**
   * Tests whether the months and year inside the two calendars are equal.
   */
  public static boolean isSameMonth(Calendar c1, Calendar c2)
  {
    if (c1 == null && c2 == null)
    {
      return true;
    }
    if (c1 != null && c2 == null)
    {
      return false;
    }
    if (c1 == null && c2 != null)
    {
      return false;
    }
    return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
           c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
  }

  /**
   * Tests whether the year inside the two calendars are equal.
   */
  public static boolean isSameYear(Calendar c1, Calendar c2)
  {
    if (c1 == null && c2 == null)
    {
      return true;
    }
    if (c1 != null && c2 == null)
    {
      return false;
    }
    if (c1 == null && c2 != null)
    {
      return false;
    }
    return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
  }

  /**
   * Tests whether the hours, minutes and seconds (milliseconds ignored) of the two calendars are equal.
   */
  public static boolean isSameTimeHMS(Calendar c1, Calendar c2)
  {
    if (c1 == null && c2 == null)
    {
      return true;
    }
    if (c1 != null && c2 == null)
    {
      return false;
    }
    if (c1 == null && c2 != null)
    {
      return false;
    }
    return c1.get(Calendar.HOUR_OF_DAY) == c2.get(Calendar.HOUR_OF_DAY) &&
           c1.get(Calendar.MINUTE) == c2.get(Calendar.MINUTE) &&
           c1.get(Calendar.SECOND) == c2.get(Calendar.SECOND);
  }

  /**
   * Tests whether the hours, minutes, seconds and milliseconds of the two calendars are equal.
   */
  public static boolean isSameTimeHMSM(Calendar c1, Calendar c2)
  {
    if (c1 == null && c2 == null)
    {
      return true;
    }
    if (c1 != null && c2 == null)
    {
      return false;
    }
    if (c1 == null && c2 != null)
    {
      return false;
    }
    return c1.get(Calendar.HOUR_OF_DAY) == c2.get(Calendar.HOUR_OF_DAY) &&
           c1.get(Calendar.MINUTE) == c2.get(Calendar.MINUTE) &&
           c1.get(Calendar.SECOND) == c2.get(Calendar.SECOND) &&
           c1.get(Calendar.MILLISECOND) == c2.get(Calendar.MILLISECOND);
  }

  /**
   * Uses the SHORT formatter for dates from the default <B>LOCALE</B> to find the
   * date separator. Extracts all digits from the short format and uses the
   * remaining first char as the separator.
   */
  public static String getDateSeparator()
  {
    return getDateSeparator(Locale.getDefault());
  }

  /**
   * Uses the SHORT formatter for dates from the specified <B>LOCALE</B> to find the
   * date separator. Extracts all digits from the short format and uses the
   * remaining first char as the separator.
   */
  public static String getDateSeparator(Locale aLocale)
  {
    // The fixed instant is formatted in the SHORT style, all digits are stripped, and the first
    // remaining character is taken as the separator. If nothing but digits remains, substring
    // throws StringIndexOutOfBoundsException.
    return StringUtil.
             removeChars(DateFormat.getDateInstance(DateFormat.SHORT, aLocale).
                         format(new Date(32850745200000L)),
                         "1234567890").substring(0, 1);
  }

  /**
   * Calculates the acurate distance between in days between these two
   * calendars, regardless of timezones, times, hours, etc.
   */
  public static long distanceInDays(Calendar c1, Calendar c2)
  {
    // Each instant is moved to its own local wall-clock time before subtracting. A span across a
    // daylight-saving change then still counts whole days: local midnights 23 hours apart in UTC
    // give 24 hours and 1 day.
    long endL = c2.getTimeInMillis() + c2.getTimeZone().getOffset(c2.getTimeInMillis());
    long startL = c1.getTimeInMillis() + c1.getTimeZone().getOffset(c1.getTimeInMillis());
    // Long division truncates toward zero, so 1 day 23 hours gives 1, and minus 1.5 days gives -1.
    return (endL - startL) / MILLISECS_PER_DAY;
  }

  /**
   * Calculates the accurate distance between in milliseconds between these
   * two Calendars, regardless of timezones.
   */
  public static long distanceInMilliseconds(Calendar c1, Calendar c2)
  {
    long endL = c2.getTimeInMillis() + c2.getTimeZone().getOffset(c2.getTimeInMillis());
    long startL = c1.getTimeInMillis() + c1.getTimeZone().getOffset(c1.getTimeInMillis());
    return endL - startL;
  }

  /**
   * Sets year, month and day AND time from milliseconds distance from
   * the first date (1-1-0). That means the earliest possible date is
   * therefore the year/month/day is 1, 1, 1.
   */
  public static Calendar setFromMilliseconds(Calendar calendar, long value)
  {
    long ms = 1000L, s = 60L, m = 60L, h = 24L;
    
    // The input is split greedily into days, hours, minutes, seconds and milliseconds. For
    // example, 90,061,001 ms becomes 1 day, 1 hour, 1 minute, 1 second and 1 ms.
    long lDays = value / (ms * s * m * h);
    value -= (lDays * ms * s * m * h);
    calendar.set(Calendar.YEAR, 0);
    calendar.set(Calendar.MONTH, 0);
    // Day 0 of the value maps to DAY_OF_MONTH 1. A day count beyond the month length rolls over
    // into later months because the calendar is lenient.
    calendar.set(Calendar.DAY_OF_MONTH, (int)(lDays + 1));

    long lHours = value / (ms * s * m);
    value -= (lHours * ms * s * m);
    calendar.set(Calendar.HOUR_OF_DAY, (int)lHours);

    long lMinutes = value / (ms * s);
    value -= (lMinutes * ms * s);
    calendar.set(Calendar.MINUTE, (int)lMinutes);

    long lSeconds = value / ms;
    value -= (lSeconds * ms);
    calendar.set(Calendar.SECOND, (int)lSeconds);

    long lMilleseconds = value;
    calendar.set(Calendar.MILLISECOND, (int)lMilleseconds);

    return calendar;
  }

  /**
   * Returns the day of a calendar, expressed as the number of days since epoch (our starting day).
   * Day value is corrected for timezone and offset.
   */
  public static long getUnixDay(Calendar c)
  {
    // Zone and daylight-saving offsets are both added, so the result is the local calendar day,
    // not the UTC day. For example, 23:00 at UTC+2 is 75,600,000 + 7,200,000 = 82,800,000 ms,
    // which gives day 0.
    long offset = c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
    // Dividing as a double and flooring rounds instants before 1970 down. Local time -1 ms gives
    // day -1, where long division would give 0.
    return (long) Math.floor((c.getTime().getTime() + offset) / (double) MILLISECS_PER_DAY);
  }

  /**
   * Returns the Julian Day: the unix day plus {@link #EPOCH_UNIX_ERA_DAY}.
   * Consequentely, 1 January 1970 00:00:00.000 in <b>UTC +0</b> is Julian day 2440588.
   */
  public static long getJulianDay(Calendar c)
  {
    // The day is local, per getUnixDay, so a zone other than UTC can shift the Julian day by one
    // near midnight.
    return getUnixDay(c) + EPOCH_UNIX_ERA_DAY;
  }

  /**
   * Format a calendar to a 'yyyymmdd_hhmmss' prefix
   * and takes care of null values etc. 
   * This method is meant for example for filenames.
   */
  public static String filePrefix(Calendar pCalendar)
  {
    // Null returns an empty string here, not "null", so the result can be placed straight into a
    // file name.
    if (pCalendar == null)
    {
      return "";
    }
    if (pCalendar.get(Calendar.YEAR) == 0 &&
        pCalendar.get(Calendar.MONTH) == 0 &&
        pCalendar.get(Calendar.DATE) == 0)
    {
      return "";
    }
    // Every field after the year has a fixed width. For four-digit years, sorting the prefixes as
    // text then matches sorting them by time.
    StringBuffer lStringBuffer = new StringBuffer();
    lStringBuffer.append(pCalendar.get(Calendar.YEAR));
    lStringBuffer.append((pCalendar.get(Calendar.MONTH) < 9 ? "0" : "") +
                         (pCalendar.get(Calendar.MONTH) + 1));
    lStringBuffer.append((pCalendar.get(Calendar.DATE) < 10 ? "0" : "") +
                         pCalendar.get(Calendar.DATE));
    lStringBuffer.append("_");
    lStringBuffer.append((pCalendar.get(Calendar.HOUR_OF_DAY) < 10 ? "0" : "") + pCalendar.get(Calendar.HOUR_OF_DAY));
    lStringBuffer.append((pCalendar.get(Calendar.MINUTE) < 10 ? "0" : "") + pCalendar.get(Calendar.MINUTE));
    lStringBuffer.append((pCalendar.get(Calendar.SECOND) < 10 ? "0" : "") + pCalendar.get(Calendar.SECOND));
    return lStringBuffer.toString();
  }

  /**
   * Creates a prefix based upon the current date as yyyymmdd_hhmmss.
   *
   * @return the prefix based upon the current date and time.
   */
  public static String filePrefix()
  {
    return filePrefix(Calendar.getInstance());
  }

  /**
   * Format a calendar to a 'yyyymmdd_hhmmss_LLL' prefix. L is
   * Milliseconds and takes care of null values etc.
   * This method is meant to create a pretty long and therefore unique prefix for
   * example for filenames.
   *
   * @return The prefix based upon the calendar date and time.
   */
  public static String filePrefixLong(Calendar pCalendar)
  {
    if (pCalendar == null)
    {
      return "";
    }
    if (pCalendar.get(Calendar.YEAR) == 0 &&
        pCalendar.get(Calendar.MONTH) == 0 &&
        pCalendar.get(Calendar.DATE) == 0)
    {
      return "";
    }
    StringBuffer lStringBuffer = new StringBuffer();
    lStringBuffer.append(pCalendar.get(Calendar.YEAR));
    lStringBuffer.append(StringUtil.prepad("" + (pCalendar.get(Calendar.MONTH) + 1),
                         2, '0'));
    lStringBuffer.append(StringUtil.prepad("" + pCalendar.get(Calendar.DATE),
                         2, '0'));
    lStringBuffer.append("_");
    lStringBuffer.append(StringUtil.prepad("" + pCalendar.get(Calendar.HOUR_OF_DAY),
                         2, '0'));
    lStringBuffer.append(StringUtil.prepad("" + pCalendar.get(Calendar.MINUTE),
                         2, '0'));
    lStringBuffer.append(StringUtil.prepad("" + pCalendar.get(Calendar.SECOND),
                         2, '0'));
    lStringBuffer.append("_");
    // Milliseconds are padded to three digits, so 7 prints as "007".
    lStringBuffer.append(StringUtil.prepad("" + pCalendar.get(Calendar.MILLISECOND),
                         3, '0'));
    return lStringBuffer.toString();
  }

  /**
   * Creates a prefix based upon the current date as yyyymmdd_hhmmss_LLL.
   *
   * @return the (long) prefix based upon the current date and time.
   */
  public static String filePrefixLong()
  {
    return filePrefixLong(Calendar.getInstance());
  }

  /**
   * Tests whether the dates of the two calendars are strictly before each other.
   * <BR>
   * The hour is ignored and set to 00:00:00.000
   * <BR>
   * The timezone is ignored and set to that of the calendar so
   * it is possible to compare 2 different dates in different timezones.
   */
  public static boolean dateBefore(Calendar c1, Calendar c2)
  {
    // Clones are used so the callers' calendars are not changed. Each one is set to midnight in
    // its own time zone.
    Calendar lC1 = setTimeToMidnight((Calendar) c1.clone());
    Calendar lC2 = setTimeToMidnight((Calendar) c2.clone());
    return lC1.before(lC2);
  }

  /**
   * Tests whether the dates of the two calendars are before or equal each other.
   * The hour is ignored and set to 00:00:00.000
   * The timezone is ignored and set to that of the calendar.
   */
  public static boolean dateBeforeOrEqual(Calendar c1, Calendar c2)
  {
    // Equal dates are found by comparing year, month and day fields, not instants.
    return dateBefore(c1, c2) || isSameDate(c1, c2);
  }

  /**
   * Tests whether the dates of the two calendars are strictly after each other.
   * The hour is ignored and set to 00:00:00.000
   * The timezone is ignored and set to that of the calendar.
   */
  public static boolean dateAfter(Calendar c1, Calendar c2)
  {
    Calendar lC1 = setTimeToMidnight((Calendar) c1.clone());
    Calendar lC2 = setTimeToMidnight((Calendar) c2.clone());
    return lC1.after(lC2);
  }

  /**
   * Tests whether the dates of the two calendars are after or equal each other.
   * The hour is ignored and set to 00:00:00.000
   * The timezone is ignored and set to that of the calendar.
   */
  public static boolean dateAfterOrEqual(Calendar c1, Calendar c2)
  {
    return dateAfter(c1, c2) || isSameDate(c1, c2);
  }

  /**
   * Checks if two time intervals intersect.
   *
   * Two time intervals intersect if one of the following conditions
   * holds:
   * <pre>
   *   1) Both intervals start at the very same time.
   *   2) Both intervals are "periods", so neither
   *      one of them has a finite end date.
   *   3) The start date of one interval must be
   *      "before" the start date of the other interval.
   *      In addition, either one of them must have no
   *      finite end date, or its finite end date must be "after"
   *      or equal to the start date of the other interval.
   *      This is nicely symmetric...
   * </pre>
   * If either start date is <b>null</b> the intervals are considered
   * <b>never intersecting</b>.
   *
   * @param start1 (start date type: inclusive)
   * @param end1 (end date type: inclusive; may be <b>null</b>)
   * @param start2 (start date type: inclusive)
   * @param end2 (end date type: inclusive; may be <b>null</b>)
   * @return whether the two time intervals intersect or not
   */
  public static boolean intersects(Calendar start1, Calendar end1,
                            Calendar start2, Calendar end2)
  {
    // A missing start means no intersection at all, even if the other interval is open-ended.
    if (start1 == null || start2 == null)
    {
      return false;
    }
    // Equal start instants intersect, whatever the calendars' time zones.
    if (start1.compareTo(start2) == 0)
    {
      return true;
    }
    // Two intervals with no end always intersect once both starts are known.
    if (end1 == null && end2 == null)
    {
      return true;
    }
    // End dates are inclusive, so an interval ending exactly when the other starts still
    // intersects.
    if (start1.before(start2) &&
        (end1 == null || end1.after(start2) || end1.equals(start2)))
    { return true; }
    if (start2.before(start1) &&
        (end2 == null || end2.after(start1) || end2.equals(start1)))
    { return true; }
    return false;
  }
  
}
