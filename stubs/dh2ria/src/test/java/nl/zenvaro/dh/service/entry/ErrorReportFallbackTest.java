package nl.zenvaro.dh.service.entry;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * An error report that the server refuses, or that has no server to go to, is written to ~/dh2ria.log.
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
		later(() -> iForm.iTemplatesTree.getTransferHandler().importData(iForm.iTemplatesTree, new java.awt.datatransfer.StringSelection("999")));
		assertTrue(answer(JOptionPane.OK_OPTION).contains("Wilt u de file '" + lLog.getAbsolutePath() + "' voor analyse opsturen"));
		assertTrue(Files.readString(lLog.toPath()).contains("Project 999 bestaat niet"));
		// a code base without a host has no server either
		assertFalse(((nl.zenvaro.dh.bootstrap.Bootstrap) new standin.dh2ria.AppletHost("file:/tmp/dh2ria/", iParameters).getApplet()).error("x"));
	}
}
