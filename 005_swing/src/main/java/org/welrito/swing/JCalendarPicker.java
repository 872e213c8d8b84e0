/*
 * Month calendar built from a header with arrows and the month name, and a 7x7 grid: one row of
 * weekday names above 42 day buttons, six weeks. Selecting a day copies it into the displayed
 * calendar, so the grid jumps to its month. The arrows move only the displayed calendar. refresh
 * recomputes labels, visibility and the bold selected day from both calendars, the locale, and the
 * first day of the week. Getters return clones and setters store clones, so callers never share
 * the internal instances.
 */
package org.welrito.swing;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A month calendar to pick a day. Bound properties: "calendar" (the selected day) and
 * "displayedCalendar" (the month shown, changed by the arrows or by selecting a day).
 */
public class JCalendarPicker extends JPanel {
	private static final long serialVersionUID = 1L;

	public JCalendarPicker() {
		setLayout(new BorderLayout());
		JPanel lHeader = new JPanel(new BorderLayout());
		lHeader.setOpaque(false);
		lHeader.add(createButton("<", -1), BorderLayout.WEST);
		lHeader.add(iMonthLabel, BorderLayout.CENTER);
		lHeader.add(createButton(">", 1), BorderLayout.EAST);
		add(lHeader, BorderLayout.NORTH);
		iGrid.setOpaque(false);
		for (int i = 0; i < 7; i++) {
			iWeekdays[i] = new javax.swing.JLabel("", SwingConstants.CENTER);
			iGrid.add(iWeekdays[i]);
		}
		for (int i = 0; i < iDays.length; i++) {
			final int lIdx = i;
			iDays[i] = new JButton();
			iDays[i].setMargin(new Insets(1, 1, 1, 1));
			iDays[i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dayClicked(lIdx);
				}
			});
			iGrid.add(iDays[i]);
		}
		add(iGrid, BorderLayout.CENTER);
		iMonthLabel.setHorizontalAlignment(SwingConstants.CENTER);
		refresh();
	}
	private javax.swing.JLabel iMonthLabel = new javax.swing.JLabel();
	/**
	 * The first grid row holds the weekday labels and the remaining six rows hold the day buttons.
	 */
	private JPanel iGrid = new JPanel(new GridLayout(7, 7));
	private javax.swing.JLabel[] iWeekdays = new javax.swing.JLabel[7];
	private JButton[] iDays = new JButton[42];

	private JButton createButton(String text, final int months) {
		JButton lJButton = new JButton(text);
		lJButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (iDisplayedCalendar == null) return;
				Calendar lCalendar = getDisplayedCalendar();
				// Calendar clamps the day when the month is shorter: January 31 plus one month
				// gives the last day of February.
				lCalendar.add(Calendar.MONTH, months);
				setDisplayedCalendar(lCalendar);
			}
		});
		return lJButton;
	}

	/** Takes the first day of the week from this calendar, whatever calendar is set */
	public void setReferenceCalendar(Calendar calendar) {
		iReferenceCalendar = (Calendar)calendar.clone();
		refresh();
	}
	private Calendar iReferenceCalendar = null;

	@Override
	public void setLocale(Locale locale) {
		super.setLocale(locale);
		refresh();
	}

	/** A copy of the selected day, or null */
	public Calendar getCalendar() {
		return iCalendar == null ? null : (Calendar)iCalendar.clone();
	}
	public void setCalendar(Calendar calendar) {
		Calendar lOld = iCalendar;
		// Setting a day moves the display to its month; clearing it keeps the displayed month and
		// only redraws.
		iCalendar = calendar == null ? null : (Calendar)calendar.clone();
		if (iCalendar != null) setDisplayedCalendar(iCalendar);
		else refresh();
		firePropertyChange("calendar", lOld, getCalendar());
	}
	private Calendar iCalendar = null;

	/** A copy of the shown month's calendar (the selected day moved by whole months), or null */
	public Calendar getDisplayedCalendar() {
		return iDisplayedCalendar == null ? null : (Calendar)iDisplayedCalendar.clone();
	}
	protected void setDisplayedCalendar(Calendar calendar) {
		Calendar lOld = iDisplayedCalendar;
		iDisplayedCalendar = (Calendar)calendar.clone();
		refresh();
		firePropertyChange("displayedCalendar", lOld, getDisplayedCalendar());
	}
	private Calendar iDisplayedCalendar = null;

	private void dayClicked(int idx) {
		// Starting from a copy of the selected day keeps its time fields. With no selection, the
		// displayed calendar is the base.
		Calendar lCalendar = iCalendar == null ? getDisplayedCalendar() : getCalendar();
		lCalendar.set(iDisplayedCalendar.get(Calendar.YEAR), iDisplayedCalendar.get(Calendar.MONTH), 1);
		// Example: offset 2 and button index 5 give the first of the month plus 3 days, which is
		// day 4.
		lCalendar.add(Calendar.DAY_OF_MONTH, idx - firstCellOffset());
		setCalendar(lCalendar);
	}

	/** The number of cells before the first day of the displayed month */
	private int firstCellOffset() {
		Calendar lFirst = (Calendar)iDisplayedCalendar.clone();
		lFirst.set(Calendar.DAY_OF_MONTH, 1);
		// Example: a month starting on Wednesday (4) with Monday (2) as first day gives (4 - 2 +
		// 7) % 7 = 2, so day 1 sits in cell 2.
		return (lFirst.get(Calendar.DAY_OF_WEEK) - getFirstDayOfWeek() + 7) % 7;
	}

	/** From the reference calendar, else from the calendar shown, else from the locale */
	private int getFirstDayOfWeek() {
		if (iReferenceCalendar != null) return iReferenceCalendar.getFirstDayOfWeek();
		if (iDisplayedCalendar != null) return iDisplayedCalendar.getFirstDayOfWeek();
		return Calendar.getInstance(getLocale()).getFirstDayOfWeek();
	}

	private void refresh() {
		// refresh can be called before the 42 day buttons exist, since field initialisers run
		// after the superclass constructor. Checking the last button skips it until the
		// constructor has built all of them.
		if (iDays == null || iDays[41] == null) return;
		DateFormatSymbols lSymbols = DateFormatSymbols.getInstance(getLocale());
		for (int i = 0; i < 7; i++) {
			// getShortWeekdays is indexed 1 (Sunday) to 7. With Monday (2) first, i = 0 gives
			// index 2 and i = 6 wraps to index 1, Sunday.
			iWeekdays[i].setText(lSymbols.getShortWeekdays()[(getFirstDayOfWeek() - 1 + i) % 7 + 1]);
		}
		// Without a displayed month, only the weekday names show, and every day button is hidden.
		if (iDisplayedCalendar == null) {
			iMonthLabel.setText("");
			for (JButton lJButton : iDays) lJButton.setVisible(false);
			return;
		}
		iMonthLabel.setText(lSymbols.getMonths()[iDisplayedCalendar.get(Calendar.MONTH)] + " " + iDisplayedCalendar.get(Calendar.YEAR));
		int lOffset = firstCellOffset();
		int lDaysInMonth = iDisplayedCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		boolean lSelectedMonth = iCalendar != null
				&& iCalendar.get(Calendar.YEAR) == iDisplayedCalendar.get(Calendar.YEAR)
				&& iCalendar.get(Calendar.MONTH) == iDisplayedCalendar.get(Calendar.MONTH);
		for (int i = 0; i < iDays.length; i++) {
			// Cells before day 1 and after the month's last day get numbers outside 1..days and
			// are hidden.
			int lDay = i - lOffset + 1;
			iDays[i].setVisible(lDay >= 1 && lDay <= lDaysInMonth);
			iDays[i].setText("" + lDay);
			iDays[i].setSelected(lSelectedMonth && lDay == iCalendar.get(Calendar.DAY_OF_MONTH));
			// The font is derived from the current one, switching only its style, so a selected
			// day shows bold and all others plain.
			iDays[i].setFont(iDays[i].getFont().deriveFont(iDays[i].isSelected() ? java.awt.Font.BOLD : java.awt.Font.PLAIN));
		}
	}
}
