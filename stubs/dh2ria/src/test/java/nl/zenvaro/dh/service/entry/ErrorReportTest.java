package nl.zenvaro.dh.service.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * A server error of a service call is reported to the server, also after the keep-alive has run, with each line of
 * information once.
 */
public class ErrorReportTest extends EntryFormTestSupport
{
	@Test
	public void refusedCallIsReportedToTheServer() throws Exception
	{
		startOn(MONDAY.plusDays(2));
		keepAlive();
		// a second service adds its lines to the report info again
		onEdt(() -> iForm.getFormContext().createService(EntryForm.class, EntryService.class));
		later(() -> iForm.iTemplatesTree.getTransferHandler().importData(iForm.iTemplatesTree, new java.awt.datatransfer.StringSelection("999")));
		assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Er is een overwachte fout opgetreden.\nDe foutmelding is naar de helpdesk"));
		assertTrue(iServer.getErrorReports().get(0).contains("Project 999 bestaat niet"));
		assertEquals(1, iServer.getErrorReports().get(0).split("\nlogin=jan").length - 1);
		// once: no second message or report when the error reaches the event thread's handler
		Thread.sleep(1000);
		assertNull(onEdt(() -> findShowing(JOptionPane.class, null)));
		assertEquals(1, iServer.getErrorReports().size());
	}
}
