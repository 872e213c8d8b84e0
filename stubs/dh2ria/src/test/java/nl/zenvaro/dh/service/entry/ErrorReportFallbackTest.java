package nl.zenvaro.dh.service.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * An error report that the server refuses is written to ~/dh2ria.log.
 */
public class ErrorReportFallbackTest extends EntryFormTestSupport
{
	@Test
	public void refusedReportGoesToTheLogFile() throws Exception
	{
		File lLog = new File(System.getProperty("user.home"), "dh2ria.log");
		lLog.delete();
		iRejectErrorReports = true;
		startOn(MONDAY.plusDays(2));
		type(0, 0, "211");
		waitFor(() -> "Ontwerp".equals(value(0, 1)));
		type(0, 3, "x".repeat(300));
		assertEquals("Maximale lengte is 250 bytes", answer(JOptionPane.OK_OPTION));
		later(() -> iForm.iStoreButton.doClick());
		assertTrue(answer(JOptionPane.OK_OPTION).contains("Wilt u de file '" + lLog.getAbsolutePath() + "' voor analyse opsturen"));
		assertTrue(Files.readString(lLog.toPath()).contains("Omschrijving langer dan 250 bytes"));
	}
}
