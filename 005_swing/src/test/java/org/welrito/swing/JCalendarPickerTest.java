/*
 * Drives JCalendarPicker on the event dispatch thread through its own buttons, found by their
 * text, and checks the property events and calendars it reports. The second test shows that the
 * weekday header follows the reference calendar rather than the picked day's calendar.
 */
package org.welrito.swing;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import javax.swing.JButton;

import org.junit.Test;

/** Picking a day fires "calendar" with the old and new day; month navigation "displayedCalendar" */
public class JCalendarPickerTest {

	@Test
	public void pickADayAndAnotherMonth() throws Exception {
		EventQueue.invokeAndWait(() -> {
			JCalendarPicker lPicker = new JCalendarPicker();
			lPicker.setLocale(new Locale("nl"));
			lPicker.setReferenceCalendar(Calendar.getInstance(new Locale("nl")));
			lPicker.setCalendar(new GregorianCalendar(2024, Calendar.FEBRUARY, 10));
			final List<PropertyChangeEvent> lEvents = new ArrayList<PropertyChangeEvent>();
			// The suffix match catches both calendar and displayedCalendar events.
			lPicker.addPropertyChangeListener(e -> { if (e.getPropertyName().endsWith("alendar")) lEvents.add(e); });

			// the returned calendar is a copy
			lPicker.getCalendar().add(Calendar.DAY_OF_MONTH, 5);
			assertEquals(10, lPicker.getCalendar().get(Calendar.DAY_OF_MONTH));

			// The first visible button whose text is 12 is clicked, which picks that day.
			button(lPicker, "12").doClick();
			// Picking a day may fire other events as well, so the calendar one is looked up by
			// name.
			PropertyChangeEvent lCalendarEvent = lEvents.stream().filter(e -> e.getPropertyName().equals("calendar")).findFirst().get();
			assertEquals(10, ((Calendar)lCalendarEvent.getOldValue()).get(Calendar.DAY_OF_MONTH));
			assertEquals(12, ((Calendar)lCalendarEvent.getNewValue()).get(Calendar.DAY_OF_MONTH));
			assertEquals(12, lPicker.getCalendar().get(Calendar.DAY_OF_MONTH));

			lEvents.clear();
			button(lPicker, ">").doClick();
			// Moving a month fires only displayedCalendar, and the picked day keeps its month.
			assertEquals(1, lEvents.size());
			assertEquals("displayedCalendar", lEvents.get(0).getPropertyName());
			assertEquals(Calendar.MARCH, lPicker.getDisplayedCalendar().get(Calendar.MONTH));
			assertEquals(Calendar.FEBRUARY, lPicker.getCalendar().get(Calendar.MONTH));
		});
	}

	@Test
	public void referenceCalendarGivesTheFirstWeekday() throws Exception {
		EventQueue.invokeAndWait(() -> {
			JCalendarPicker lPicker = new JCalendarPicker();
			lPicker.setLocale(new Locale("nl"));
			lPicker.setReferenceCalendar(Calendar.getInstance(new Locale("nl", "NL")));
			// a calendar with Sunday first, as the default locale may give
			GregorianCalendar lDay = new GregorianCalendar(2024, Calendar.FEBRUARY, 10);
			// The picked day starts weeks on Sunday and the nl NL reference on Monday; a header
			// that begins with Monday shows that the reference wins.
			lDay.setFirstDayOfWeek(Calendar.SUNDAY);
			lPicker.setCalendar(lDay);
			// Child 1 of the picker holds the weekday labels, so this relies on the picker's
			// layout order.
			javax.swing.JLabel lFirst = (javax.swing.JLabel)((Container)lPicker.getComponent(1)).getComponent(0);
			assertEquals(new DateFormatSymbols(new Locale("nl")).getShortWeekdays()[Calendar.MONDAY], lFirst.getText());
		});
	}

	/**
	 * Depth-first search of the component tree that returns null when nothing matches, so a wrong
	 * text surfaces as a NullPointerException in the caller.
	 */
	private static JButton button(Container container, String text) {
		for (Component lComponent : container.getComponents()) {
			if (lComponent instanceof JButton && lComponent.isVisible() && text.equals(((JButton)lComponent).getText())) return (JButton)lComponent;
			if (lComponent instanceof Container) {
				JButton lJButton = button((Container)lComponent, text);
				if (lJButton != null) return lJButton;
			}
		}
		return null;
	}
}
