package standin.dh2ria;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

import nl.zenvaro.dh.bootstrap.Bootstrap;

import org.apache.log4j.Logger;

/**
 * Stand-in for the browser's applet plug-in, which Java 17 no longer has: it starts the stand-in DH2RIA server and
 * puts the Bootstrap applet in a frame with an AppletStub and an AppletContext (status bar; showDocument logs the
 * URL). Options: --user U (the logged-in user; none means nobody is logged in), --port N, --reject-error-reports,
 * --param NAME=VALUE (applet parameters).
 */
public class AppletHost implements AppletStub, AppletContext
{
	static Logger log4j = Logger.getLogger(AppletHost.class.getName());

	private final JFrame iFrame = new JFrame("DH2RIA");
	private final JLabel iStatus = new JLabel(" ");
	private final Applet iApplet = new Bootstrap();
	private final Map<String, String> iParameters;
	private final Map<String, InputStream> iStreams = new HashMap<>();
	private final URL iDocumentBase;
	private final URL iCodeBase;
	private volatile boolean iActive = false;
	private volatile URL iLastDocument = null;

	public static void main(String[] pArgs) throws Exception
	{
		String lUser = null;
		int lPort = 0;
		boolean lRejectErrorReports = false;
		Map<String, String> lParameters = new HashMap<>();
		for (int i = 0; i < pArgs.length; i++)
		{
			switch (pArgs[i])
			{
				case "--user" -> lUser = pArgs[++i];
				case "--port" -> lPort = Integer.parseInt(pArgs[++i]);
				case "--reject-error-reports" -> lRejectErrorReports = true;
				case "--param" -> lParameters.put(pArgs[++i].split("=", 2)[0], pArgs[i].split("=", 2)[1]);
				default -> throw new IllegalArgumentException("unknown option " + pArgs[i]);
			}
		}
		StandInServer lServer = new StandInServer(lPort, lUser, lRejectErrorReports);
		System.out.println("DH2RIA stand-in server at " + lServer.getUrl() + ", logged in: " + lUser);
		new AppletHost(lServer.getUrl(), lParameters).start();
	}

	public AppletHost(String pServerUrl, Map<String, String> pParameters) throws Exception
	{
		iDocumentBase = new URL(pServerUrl + "applet/index.html");
		iCodeBase = new URL(pServerUrl + "applet/lib/");
		iParameters = pParameters;
		iApplet.setStub(this);
		iFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		iFrame.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				iActive = false;
				iApplet.stop();
				iApplet.destroy();
				System.exit(0);
			}
		});
		iFrame.add(iApplet, BorderLayout.CENTER);
		iFrame.add(iStatus, BorderLayout.SOUTH);
		iFrame.setSize(1100, 800);
	}

	/** Shows the frame and starts the applet, as the browser does when it loads the page */
	public void start()
	{
		iFrame.setVisible(true);
		iApplet.init();
		iActive = true;
		iApplet.start();
	}

	public Applet getApplet()
	{
		return iApplet;
	}

	public JFrame getFrame()
	{
		return iFrame;
	}

	public String getStatus()
	{
		return iStatus.getText();
	}

	public URL getLastDocument()
	{
		return iLastDocument;
	}

	// AppletStub

	@Override
	public boolean isActive()
	{
		return iActive;
	}

	@Override
	public URL getDocumentBase()
	{
		return iDocumentBase;
	}

	@Override
	public URL getCodeBase()
	{
		return iCodeBase;
	}

	@Override
	public String getParameter(String pName)
	{
		// Looks the name up in the map given to the constructor, which matches case exactly, so a
		// lookup of "logourl" misses a "LogoURL" entry; a browser matches applet parameter names
		// without regard to case.
		return iParameters.get(pName);
	}

	@Override
	public AppletContext getAppletContext()
	{
		return this;
	}

	@Override
	public void appletResize(int pWidth, int pHeight)
	{
		iFrame.setSize(pWidth, pHeight);
	}

	// AppletContext

	@Override
	public AudioClip getAudioClip(URL pURL)
	{
		return Applet.newAudioClip(pURL);
	}

	@Override
	public Image getImage(URL pURL)
	{
		return Toolkit.getDefaultToolkit().getImage(pURL);
	}

	@Override
	public Applet getApplet(String pName)
	{
		// Gives the one hosted applet for any name, even a name no applet has, where a browser
		// gives the applet with that name or null.
		return iApplet;
	}

	@Override
	public Enumeration<Applet> getApplets()
	{
		return Collections.enumeration(Collections.singletonList(iApplet));
	}

	@Override
	public void showDocument(URL pURL)
	{
		showDocument(pURL, "_self");
	}

	@Override
	public void showDocument(URL pURL, String pTarget)
	{
		// Only logs the URL and keeps it for getLastDocument, whatever the target; a browser would
		// load the URL into that target window, so nothing is opened here.
		log4j.info("showDocument " + pURL + " " + pTarget);
		iLastDocument = pURL;
	}

	@Override
	public void showStatus(String pStatus)
	{
		log4j.info("status " + pStatus);
		iStatus.setText(pStatus);
	}

	@Override
	public void setStream(String pKey, InputStream pStream)
	{
		iStreams.put(pKey, pStream);
	}

	@Override
	public InputStream getStream(String pKey)
	{
		return iStreams.get(pKey);
	}

	@Override
	public Iterator<String> getStreamKeys()
	{
		return iStreams.keySet().iterator();
	}
}
