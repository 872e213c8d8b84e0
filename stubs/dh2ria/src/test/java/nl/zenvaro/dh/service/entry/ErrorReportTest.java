package nl.zenvaro.dh.service.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * A server error of a service call is reported to the server, also after the keep-alive has run.
 */
public class ErrorReportTest extends EntryFormTestSupport
{
	@Test
	public void refusedStoreIsReportedToTheServer() throws Exception
	{
		startOn(MONDAY.plusDays(2));
		keepAlive();
		type(0, 0, "211");
		waitFor(() -> "Ontwerp".equals(value(0, 1)));
		type(0, 3, "x".repeat(300));
		assertEquals("Maximale lengte is 250 bytes", answer(JOptionPane.OK_OPTION));
		later(() -> iForm.iStoreButton.doClick());
		assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Er is een overwachte fout opgetreden.\nDe foutmelding is naar de helpdesk"));
		assertTrue(iServer.getErrorReports().get(0).contains("Omschrijving langer dan 250 bytes"));
		// once: no second message or report when the error reaches the event thread's handler
		Thread.sleep(1000);
		assertNull(onEdt(() -> findShowing(JOptionPane.class, null)));
		assertEquals(1, iServer.getErrorReports().size());
	}
}
