package nl.zenvaro.dh.service.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * A lost connection gives one message and disables the applet.
 */
public class ConnectionLossTest extends EntryFormTestSupport
{
	@Test
	public void stoppedServerDisablesTheApplet() throws Exception
	{
		startOn(MONDAY);
		iServer.stop();
		later(() -> iForm.iReloadButton.doClick());
		assertEquals("Er is een verbindingsfout opgetreden!", answer(JOptionPane.OK_OPTION));
		waitFor(() -> !iForm.iReloadButton.isEnabled() && !iForm.iHourTable.isEnabled() && !iForm.iCalendarPicker.isEnabled());
		// a day change made by the code afterwards fails quietly too
		later(() -> iForm.iCalendarPicker.setCalendar(calendar(MONDAY.plusDays(1))));
		// the calls that fail meanwhile give no more messages, and the week status found then leaves the row buttons off
		Thread.sleep(1000);
		assertNull(onEdt(() -> findShowing(JOptionPane.class, null)));
		assertFalse(onEdt(() -> iForm.iAddRowButton.isEnabled() || iForm.iDeleteRowButton.isEnabled() || iForm.iCopyButton.isEnabled()));
	}
}
