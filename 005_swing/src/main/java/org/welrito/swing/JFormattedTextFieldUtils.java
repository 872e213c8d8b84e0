/*
 * Builds ready-made formatted text fields for three kinds of value: whole numbers, fractions typed
 * as percentages, and calendar dates. Each factory method creates this package's
 * JFormattedTextField with a formatter factory and a start value, then sets the alignment. Each
 * formatter factory gives out a new formatter on every request. Each formatter converts in both
 * directions: text to value when the field commits, and value to text when it is shown. In the
 * integer and calendar formatters, empty text becomes a null value and a null value shows as empty
 * text.
 */
package org.welrito.swing;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.GregorianCalendar;

import nl.zenvaro.util.CalendarUtil;

import org.welrito.swing.format.DecimalFormatterInternational;

public class JFormattedTextFieldUtils {

    // **************************************************************
    // * Simple Integer
    // **************************************************************

    /**
     * Generate a simple Integer JFormattedTextField (without validation) and put the given value
     * in it
     */
    public static javax.swing.JFormattedTextField newSimpleIntegerTextfield(int value) {
        // The subclass is used so the field also gets its focus, undo and popup handling; callers
        // see only the Swing type.
        javax.swing.JFormattedTextField lJFormattedTextField = new JFormattedTextField(new SimpleIntegerFormatterFactory(),
                new Integer(value));
        // With right alignment, the subclass's selectAll falls back to the plain Swing selection.
        lJFormattedTextField.setHorizontalAlignment(JFormattedTextField.RIGHT);
        return lJFormattedTextField;
    }

    public static class SimpleIntegerFormatterFactory extends javax.swing.JFormattedTextField.AbstractFormatterFactory {

        @Override
        public javax.swing.JFormattedTextField.AbstractFormatter getFormatter(javax.swing.JFormattedTextField tf) {
            // A new formatter on each call, so no formatter instance is shared between fields.
            return new SimpleIntegerFormatter();
        }

    }

    public static class SimpleIntegerFormatter extends javax.swing.JFormattedTextField.AbstractFormatter {
        private static final long serialVersionUID = 1L;

        @Override
        public Object stringToValue(String text) throws ParseException {
            try {
                // Surrounding spaces are ignored and empty text clears the field. Other text or
                // values outside the int range throw NumberFormatException, which becomes a
                // ParseException at offset 0.
                return text.trim().length() == 0 ? null : new Integer(text.trim());
            } catch (NumberFormatException e) {
                throw new ParseException(e.getMessage(), 0);
            }
        }

        @Override
        public String valueToString(Object value) throws ParseException {
            // Any Number is cut to an int, so 3.9 shows as "3"; no value yet shows as empty.
            return value == null ? "" : "" + ((Number) value).intValue();
        }
    }

    // **************************************************************
    // * Fraction (e.g. a % as 170%) as BigDecimal
    // **************************************************************

    /**
     * Generate a fraction-as-percentage input (170% = 1.7) JFormattedTextField and put the given
     * value in it
     */
    public static javax.swing.JFormattedTextField newPercentTextfield(double value) {
        javax.swing.JFormattedTextField lJFormattedTextField = new JFormattedTextField(new PercentFormatterFactory(),
                BigDecimal.valueOf(value));
        lJFormattedTextField.setHorizontalAlignment(JFormattedTextField.RIGHT);
        return lJFormattedTextField;
    }

    public static class PercentFormatterFactory extends javax.swing.JFormattedTextField.AbstractFormatterFactory {

        @Override
        public javax.swing.JFormattedTextField.AbstractFormatter getFormatter(javax.swing.JFormattedTextField tf) {
            return new PercentFormatter();
        }

    }

    public static class PercentFormatter extends DecimalFormatterInternational {
        public PercentFormatter() {
            // No fraction digits are required, and a very long run is optional, so values show
            // without trailing zeros; the % suffix makes the format multiply by 100 when
            // formatting and divide by 100 when parsing.
            super(new DecimalFormat("#.################################################################################################################################%"));
            // Parsed as BigDecimal, the type the field holds.
            ((DecimalFormat) getFormat()).setParseBigDecimal(true);
        }

        @Override
        public Object stringToValue(String text) throws ParseException {
            // Text typed without the sign gets one added, so "170" is read like "170%", which the
            // pattern turns into 1.7; text that already holds a % passes on unchanged.
            if (!text.contains("%")) {
                text += "%";
            }
            return super.stringToValue(text);
        }
    }

    // **************************************************************
    // * Simple GregorianCalendar
    // **************************************************************

    /**
     * Generate a simple GregorianCalendar JFormattedTextField and put the given value in it
     */
    public static javax.swing.JFormattedTextField newSimpleGregorianCalendarTextfield(GregorianCalendar value) {
        javax.swing.JFormattedTextField lJFormattedTextField = new JFormattedTextField(new SimpleGregorianCalendarFormatterFactory(),
                value);
        // Left alignment makes selectAll select from the end back to the start, leaving the caret
        // at the start of the date.
        lJFormattedTextField.setHorizontalAlignment(JFormattedTextField.LEFT);
        // The preferred width is set to 19 columns, whatever the current text is.
        lJFormattedTextField.setColumns(19);
        return lJFormattedTextField;
    }

    public static class SimpleGregorianCalendarFormatterFactory extends javax.swing.JFormattedTextField.AbstractFormatterFactory {

        @Override
        public javax.swing.JFormattedTextField.AbstractFormatter getFormatter(javax.swing.JFormattedTextField tf) {
            return new SimpleGregorianCalendarFormatter();
        }

    }

    public static class SimpleGregorianCalendarFormatter extends javax.swing.JFormattedTextField.AbstractFormatter {
        private static final long serialVersionUID = 1L;

        @Override
        public Object stringToValue(String text) throws ParseException {
            // Only fully empty text clears the value; text made only of spaces still goes to the
            // parser.
            if (text.length() == 0) {
                return null;
            }
            try {
                return CalendarUtil.quickParseGregorianCalendar(text);
            } catch (IllegalArgumentException e) {
                // A rejection by the parser is reported as a ParseException at offset 0.
                throw new ParseException(e.getMessage(), 0);
            }
        }

        @Override
        public String valueToString(Object value) throws ParseException {
            if (value == null) {
                return "";
            }
            // The value must be a GregorianCalendar; any other type fails with a
            // ClassCastException.
            return CalendarUtil.quickFormatCalendar((GregorianCalendar) value);
        }
    }

}
