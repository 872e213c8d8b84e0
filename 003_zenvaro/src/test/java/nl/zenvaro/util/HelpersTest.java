/*
 * Calls small utility classes directly and checks their results with JUnit assertions, one test
 * method per behaviour. The tests share no state, so they can run in any order.
 */
package nl.zenvaro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;

/** The small helpers whose jobs have no test of their own: one case set per class */
public class HelpersTest {

    @Test
    public void batchResultSeparatesKeyAndValue() {
        BatchResult lResult = new BatchResult();
        lResult.addError(lResult.new Item("bad").addInfo("row", 12));
        // The item's message comes first, followed by each info pair written as key=value, so
        // "bad" with row 12 becomes "bad, row=12".
        assertEquals(Arrays.asList("bad, row=12"), lResult.getErrorsAsListOfString());
    }

    @Test
    public void calendarUtilComparesInstants() {
        Calendar lAmsterdam = new GregorianCalendar(TimeZone.getTimeZone("Europe/Amsterdam"));
        Calendar lUtc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // Both calendars now hold the same instant even though their time zones differ, so the
        // intersection can only succeed by comparing instants rather than local fields.
        lUtc.setTimeInMillis(lAmsterdam.getTimeInMillis());
        assertTrue(CalendarUtil.intersects(lAmsterdam, null, lUtc, lUtc));
        // Clearing the date of 2024-08-15 13:45:00 must leave a value that compares equal
        // (compareTo gives 0) to the time parsed on its own.
        Calendar lTimeOfDate = CalendarUtil.clearDate(CalendarUtil.quickParseGregorianCalendar("2024-08-15 13:45:00"));
        assertEquals(0, CalendarUtil.quickParseGregorianCalendarTime("13:45:00").compareTo(lTimeOfDate));
    }

    @Test
    public void classUtilKnowsChar() {
        assertEquals(char.class, ClassUtil.primitiveNameToClass("char"));
    }

    @Test
    public void classUtilKindOfTakesSubclassesNotSuperclasses() {
        assertTrue(ClassUtil.objectIsKindOfClass(Integer.valueOf(1), Number.class));
        // Object is a superclass of Number, not a subclass, so the check must fail.
        assertFalse(ClassUtil.objectIsKindOfClass(new Object(), Number.class));
    }

    @Test
    public void colorUtilAlphaIsOptional() {
        // A six-digit hex string with no alpha must equal Color.red. Color.equals compares the
        // full ARGB value, so this also requires alpha 255.
        assertEquals(Color.red, ColorUtil.fromStringColor("#ff0000"));
    }

    @Test
    public void directoryMonitorSettersDoNotStartPolling() throws Exception {
        // The test has no assertion; it passes as long as none of the chained calls throws.
        DirectoryMonitor lMonitor = new DirectoryMonitor().withDirectory(Files.createTempDirectory("mon").toFile());
        // skipExistingFiles refuses a running timer
        lMonitor.withPollDelay(10).withDaemon(true).skipExistingFiles();
    }

    @Test
    public void typeTokenTreeTakesATypeArgument() {
        // The anonymous subclass fixes the type argument, so the tree can read it. Child 0 of the
        // root is Map, and that node's child 1 is Map's second argument, Integer.
        TypeToken lRoot = new TypeTokenTree<Map<String, Integer>>() { }.getRoot();
        assertEquals(Map.class, lRoot.get(0).getElement());
        assertEquals(Integer.class, lRoot.get(0).get(1).getElement());
    }
}
