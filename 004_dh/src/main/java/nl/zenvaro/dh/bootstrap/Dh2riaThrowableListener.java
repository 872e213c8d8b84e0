package nl.zenvaro.dh.bootstrap;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import nl.zenvaro.util.ExceptionUtil;
import nl.zenvaro.util.IOUtil;

import org.apache.log4j.Logger;
import org.welrito.swing.EDTExceptionHandler;

/**
 * DH2RIA specific implementation of an {@link EDTExceptionHandler.ThrowableListener}.
 */
public class Dh2riaThrowableListener implements EDTExceptionHandler.ThrowableListener
	{
	private static final long serialVersionUID = 1L;

	public static final String SOURCECODE_VERSION = "$Revision: 1.9 $";

	/**
	 * The category for {@link Logger}.
	 */
	static Logger log4j = Logger.getLogger(Dh2riaThrowableListener.class.getName());

	/**
	 * Constructor.
	 * 
	 * @param pItsParent The {@link Bootstrap} to report through.
	 */
	public Dh2riaThrowableListener(Bootstrap pItsParent)
		{
		iBootstrap = pItsParent;
		}

	/**
	 * Reference to the {@link Bootstrap}.
	 */
	private Bootstrap iBootstrap = null;

	/**
	 * Adds information that might be used to track the origin of an error. Can be called multiple times. All added
	 * information
	 * will be echoed upon an error.
	 * 
	 * @param pAdditionalInfo The additional information.
	 */
	public void addAdditionalInfo(String pAdditionalInfo)
		{
		// Repeated calls, such as one per created service, add each line once.
		if (!iAdditionalInfo.contains(pAdditionalInfo))
			{
			iAdditionalInfo.add(pAdditionalInfo);
			}
		}

	/**
	 * The list containing all the additional information.
	 */
	private List<String> iAdditionalInfo = new ArrayList<String>();

	/**
	 * The throwable reported last.
	 */
	private Throwable iLastThrowable = null;

	/**
	 * See {@link EDTExceptionHandler.ThrowableListener#throwableThrown(Throwable)}.
	 */
	public boolean throwableThrown(Throwable pThrowable)
		{
		// A failed service call is reported by the service proxy, which then rethrows it to the event thread's
		// handler: report it once.
		for (Throwable lThrowable = pThrowable; lThrowable != null; lThrowable = lThrowable.getCause())
			{
			if (lThrowable == iLastThrowable)
				{
				return false;
				}
			}
		iLastThrowable = pThrowable;
		try
			{
			iBootstrap.showStatus("There was an error! Trying to report this error to home. Please wait!");

			String lMessage = ExceptionUtil.describe(pThrowable);
			for (String lInfo : iAdditionalInfo)
				{
				lMessage += "\n" + lInfo;
				}
			// Every system property is appended to the report, after the collected additional
			// info.
			for (Object lId : System.getProperties().keySet())
				{
				lMessage += "\n" + lId + "=" + System.getProperty((String) lId);
				}
			log4j.error(lMessage);

			String lText = "";
			lText += "Er is een overwachte fout opgetreden.\n";

			// Local file is written only when posting to the server fails; it overwrites any
			// previous dh2ria.log in the user's home directory.
			if (iBootstrap.error(lMessage))
				{
				lText += "De foutmelding is naar de helpdesk van Voorbeeldsoft opgestuurd voor analyse.\n";
				}
			else
				{
				try
					{
					File lOutputFile = new File(System.getProperties().get("user.home") + File.separator + "dh2ria.log");

					Writer lWriter = new FileWriter(lOutputFile, false);
					lWriter.write(lMessage);
					IOUtil.close(lWriter);

					lText += "Wilt u de file '" + lOutputFile.getAbsolutePath()
							+ "' voor analyse opsturen naar de helpdesk van Voorbeeldsoft?\n";
					}
				catch (IOException e)
					{
					// Ignore.
					}
				}

			JOptionPane.showMessageDialog(iBootstrap, lText, "Error", javax.swing.JOptionPane.ERROR_MESSAGE);

			iBootstrap.showStatus("Ok.");
			// Don't log it locally.
			return false;
			}
		catch (Throwable t)
			{
			System.err.println(">>> We were trying to show an exception, but then another exception occured:");
			t.printStackTrace(System.err);

			System.err.println(">>> This is the original exception:");
			pThrowable.printStackTrace(System.err);

			// Log it locally.
			return true;
			}
		}
	}
