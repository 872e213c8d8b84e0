package nl.zenvaro.dh.bootstrap;

import com.caucho.burlap.client.BurlapProtocolException;
import com.caucho.burlap.client.BurlapProxyFactory;

import de.javasoft.plaf.synthetica.SyntheticaOrangeMetallicLookAndFeel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import nl.zenvaro.dh.service.Form;
import nl.zenvaro.dh.service.FormContext;
import nl.zenvaro.dh.service.Service;
import nl.zenvaro.dh.service.entry.EntryForm;
import nl.zenvaro.util.ConfigurationProperties;
import nl.zenvaro.util.ExceptionUtil;
import nl.zenvaro.util.IOUtil;
import nl.zenvaro.util.Properties;
import nl.zenvaro.util.ResourceLoader;
import nl.zenvaro.util.ThreadUtil;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.welrito.swing.EDTExceptionHandler;
import org.welrito.swing.SwingUtilities;

public class Bootstrap extends JApplet implements FormContext
	{
	private static final long serialVersionUID = 1L;

	public static final String SOURCECODE_VERSION = "$Revision: 1.24 $";

	Logger log4j = Logger.getLogger(Bootstrap.class.getName());

	@Override
	public void init()
		{
		// Use the Dutch locale.
		Locale.setDefault(new Locale("NL"));

		// Initialize log4j.
		URL lLog4jClientProperties;
		lLog4jClientProperties = ResourceLoader.getResource("log4jClient.properties");
		if (lLog4jClientProperties != null)
			{
			PropertyConfigurator.configure(lLog4jClientProperties);
			}
		if (log4j.isInfoEnabled())
			{
			log4j.info("Log4j using " + lLog4jClientProperties);
			}

		URL lPomPropertiesURL;
		Properties lPomProperties;

		lPomPropertiesURL = ResourceLoader.getResource("META-INF/maven/nl.zenvaro/DH2RIAApplet/pom.properties");
		lPomProperties = null;
		if (log4j.isDebugEnabled())
			{
			log4j.debug("getting pom.properties: " + lPomPropertiesURL);
			}
		if (lPomPropertiesURL != null)
			{
			try
				{
				InputStream lReleaseInputStream;
				lPomProperties = new Properties();
				lReleaseInputStream = lPomPropertiesURL.openStream();
				lPomProperties.load(lReleaseInputStream);
				lReleaseInputStream.close();
				}
			catch (IOException e)
				{
				// Ignore.
				}
			}
		if (log4j.isInfoEnabled())
			{
			log4j.info("pom.properties = " + lPomProperties);
			}
		// Kept so the packaging info is included in every later error report; prints null when the
		// resource is missing or unreadable.
		iDh2riaThrowableListener.addAdditionalInfo("pom.properties = " + lPomProperties);
		}

	@Override
	public void start()
		{
		// Configuration is rebuilt on each start(); the host identifier is set only when the
		// document base has a non-empty host.
		iConfigurationProperties = new ConfigurationProperties("dhClient");
		URL lDocumentBase = getDocumentBase();
		if (lDocumentBase.getHost() != null && lDocumentBase.getHost().length() > 0)
			{
			iConfigurationProperties.setIdentifier("host", lDocumentBase.getHost());
			}
		iDh2riaThrowableListener.addAdditionalInfo("DocumentBase = " + lDocumentBase);

		try
			{
			Properties lProperties = new Properties();
			URL lURL;
			lURL = ResourceLoader.getResource("runtime.properties");
			if (lURL != null)
				{
				if (log4j.isInfoEnabled())
					{
					log4j.info("Loading runtime configuration properties from: " + lURL);
					}
				iDh2riaThrowableListener.addAdditionalInfo("runtime configuration properties = " + lURL);
				lProperties.load(lURL.openStream());
				// Manual properties from runtime.properties are applied only when that resource
				// exists; a read failure is printed and startup continues.
				iConfigurationProperties.setManualProperties(lProperties);
				}
			}
		catch (IOException e)
			{
			e.printStackTrace();
			}

		// The GUI is built later on the event thread, as Swing components must be created there.
		SwingUtilities.invokeLater(new Runnable()
			{
			@Override
			public void run()
				{
				startGUI();
				}
			});

		}

	/**
	 * Start the real gui.
	 */
	public void startGUI()
		{
		SwingUtilities.setup();
		showStatus("starting...");

		// Decoration flags and the EDT handler are set before the look and feel and before any
		// form is opened, so all later windows and errors use them.
		JFrame.setDefaultLookAndFeelDecorated(true);
		JDialog.setDefaultLookAndFeelDecorated(true);
		EDTExceptionHandler.install();
		EDTExceptionHandler.addThrowableListener(iDh2riaThrowableListener);

		try
			{
			// License entries are put before setLookAndFeel, which reads them when the look and
			// feel is installed.
			UIManager.put("Synthetica.license.info", new String[]
				{ "Licensee=ExampleCorp", "LicenseRegistrationNumber=<REGISTRATION_NUMBER>", "Product=Synthetica",
					"LicenseType=Small Business License", "ExpireDate=--.--.----", "MaxVersion=2.999.999", });
			UIManager.put("Synthetica.license.key", "<SYNTHETICA_LICENSE_KEY>");

			// Remove some UI delegates.
			UIDefaults uiDefaults = UIManager.getDefaults();
			uiDefaults.remove("HyperlinkUI");
			uiDefaults.remove("StatusBarUI");
			uiDefaults.remove("LoginPaneUI");
			uiDefaults.remove("MonthViewUI");
			uiDefaults.remove("TitledPanelUI");
			uiDefaults.remove("HeaderUI");
			uiDefaults.remove("swingx/GroupableTableHeaderUI");
			uiDefaults.remove("swingx/TaskPaneUI");
			uiDefaults.remove("swingx/TaskPaneContainerUI");
			uiDefaults.remove("swingx/TipOfTheDayUI");

			// Change the look&feel to Synthetica.
			UIManager.setLookAndFeel(new SyntheticaOrangeMetallicLookAndFeel());
			}
		catch (Exception pException)
			{
			pException.printStackTrace();
			}

		showStatus("setting up applet gui");

		getContentPane().setBackground(new Color(102, 148, 176));
		getContentPane().setLayout(new BorderLayout());
		JLabel lJLabel = new JLabel(new ImageIcon(ResourceLoader.getResource("logo.gif")));
		getContentPane().add(lJLabel, BorderLayout.CENTER);

		// Go directly to the entry form.
		EntryForm lEntryForm = new EntryForm();
		open(lEntryForm, this, "Entry form");
		}

	/**
	 * Our ThrowableListener.
	 */
	private Dh2riaThrowableListener iDh2riaThrowableListener = new Dh2riaThrowableListener(this);

	/**
	 * See {@link FormContext#getConfigurationProperties()}.
	 */
	@Override
	public ConfigurationProperties getConfigurationProperties()
		{
		return iConfigurationProperties;
		}

	/**
	 * The current configuration properties.
	 */
	private ConfigurationProperties iConfigurationProperties = null;

	@Override
	public void stop()
		{
		}

	@Override
	public void destroy()
		{
		}

	public void open(Form pForm, FormContext pFormContext, String pTitle)
		{
		pForm.setFormContext(pFormContext);

		// An inactive user gets a message and the current content stays in place; nothing of the
		// form is added.
		if (!pForm.getService().checkUserActive())
			{
			String lMessage = "Gebruiker is niet actief";
			JOptionPane.showMessageDialog(this, lMessage);
			pFormContext.showStatus(lMessage);
			return;
			}

		// Replace the contents of the applet with the new form.
		Container lContentPane = getContentPane();
		// Clears the logo or previous form so only one form is shown at a time.
		lContentPane.removeAll();
		lContentPane.setLayout(new BorderLayout());
		lContentPane.add(pForm, BorderLayout.CENTER);

		// Setup GUI (client) and initialize data (server).
		pForm.initGui();
		pForm.initData();

		pForm.startKeepSessionAliveTimer();
		// The contents were replaced after the applet was shown: lay them out.
		validate();
		}

	/**
	 * Creates the {@link Service} for this {@link Form}.
	 * 
	 * @return The {@link Service} object.
	 */
	@Override
	public Service createService(Class pFormClass, Class pServiceClass)
		{
		Service lService = createServiceImpl(pFormClass, pServiceClass);

		// Every service call goes through RemoteExceptionCatcher, so connection failures disable
		// the screen instead of reaching the form; the username lookup below already passes
		// through this proxy.
		lService = (Service) Proxy.newProxyInstance(lService.getClass().getClassLoader(),
				new Class[] { pServiceClass }, new RemoteExceptionCatcher(lService));

		String lUsername = lService.getUsername();
		// Needs start() to have run first, since iConfigurationProperties is null until then.
		iConfigurationProperties.setIdentifier("login", lUsername);
		iDh2riaThrowableListener.addAdditionalInfo("login=" + lUsername);

		return lService;
		}

	/**
	 * Creates a Burlap proxy for the service of the given form on the codebase server.
	 * 
	 * @return The {@link Service} object.
	 */
	protected Service createServiceImpl(Class pFormClass, Class pServiceClass)
		{
		Service lService = null;
		try
			{
			// Remind user that we need a connection.
			showStatus("connecting to server");

			URL lCodebaseUrl;
			lCodebaseUrl = getCodeBase();
			if (log4j.isInfoEnabled())
				{
				log4j.info("CodebaseUrl=" + lCodebaseUrl);
				}
			iDh2riaThrowableListener.addAdditionalInfo("CodebaseUrl=" + lCodebaseUrl);

			String lServiceUrl = lCodebaseUrl.getProtocol()
					+ "://"
					+ lCodebaseUrl.getHost()
					+ (lCodebaseUrl.getPort() < 0 ? "" : ":" + lCodebaseUrl.getPort())
					+ lCodebaseUrl.getPath().substring(0, lCodebaseUrl.getPath().indexOf('/', 1)) + "/"
					+ pFormClass.getName();

			if (log4j.isInfoEnabled())
				{
				log4j.info("service=" + lServiceUrl);
				}
			iDh2riaThrowableListener.addAdditionalInfo("service=" + lServiceUrl);

			BurlapProxyFactory factory = new BurlapProxyFactory();
			if (log4j.isDebugEnabled())
				{
				log4j.debug("Creating Burlap service");
				}
			lService = (Service) factory.create(pServiceClass, lServiceUrl);
			}
		catch (MalformedURLException e)
			{
			throw new RuntimeException(e);
			}
		return lService;
		}

	/**
	 * This class allows to inspect all executions on the Service which may throw an exception. Connection errors
	 * disable the screen, other errors are reported.
	 */
	class RemoteExceptionCatcher implements InvocationHandler
		{
		Object wrappedObject;

		public RemoteExceptionCatcher(Object pObject)
			{
			wrappedObject = pObject;
			}

		@Override
		public Object invoke(Object pArgObject, Method pMethod, Object[] pArgs) throws Throwable
			{
			try
				{
				try
					{
					return pMethod.invoke(wrappedObject, pArgs);
					}
				catch (InvocationTargetException e)
					{
					// Unwraps the reflective wrapper so callers and the chain search see the
					// service's own exception.
					throw e.getTargetException();
					}
				}
			catch (Throwable e)
				{
				log4j.error(ExceptionUtil.describe(e));
				// Once the screen is disabled, every further failure returns an empty result
				// instead of throwing.
				if (iScreenIsDisabled)
					{
					return emptyResult(pMethod);
					}
				// Calls made from threads named "DH2RIAKA-" swallow every exception and return
				// an empty result, so a failed keep-alive call never opens a dialog.
				if (Thread.currentThread().getName().startsWith("DH2RIAKA-"))
					{
					// This is the keep alive thread.
					// Ignore any exceptions.
					return emptyResult(pMethod);
					}
				// Try to find the following exceptions:
				// java.net.ConnectException
				// com.caucho.burlap.client.BurlapProtocolException
				Throwable lThrowable = null;
				lThrowable = ExceptionUtil.findThrowableInChain(e, ConnectException.class);
				if (lThrowable == null)
					{
					lThrowable = ExceptionUtil.findThrowableInChain(e, BurlapProtocolException.class);
					}
				// A ConnectException or BurlapProtocolException anywhere in the cause chain counts
				// as lost connection: one dialog is shown, the whole applet is disabled and never
				// re-enabled here.
				if (lThrowable != null && !iDialogIsUp)
					{
					iDialogIsUp = true;
					// Set before the dialog, so the calls that fail meanwhile return quietly.
					iScreenIsDisabled = true;
					// Disabled before the dialog too, so updates that arrive while it is up leave the screen alone.
					SwingUtilities.setEnableAll(Bootstrap.this, null, false);
					// The server can't be reached.
					org.welrito.swing.JOptionPane.showErrorMessageDialog(Bootstrap.this,
							"Er is een verbindingsfout opgetreden!");
					return emptyResult(pMethod);
					}
				// iDialogIsUp stops a nested failure during reporting from opening a second
				// dialog; the exception is rethrown either way.
				if (!iDialogIsUp)
					{
					iDialogIsUp = true;
					// Report the error.
					iDh2riaThrowableListener.throwableThrown(e);
					iDialogIsUp = false;
					}
				throw e;
				}
			}

		/**
		 * The result of a call that failed quietly: null, or 0, false, an empty array or map, which the callers can use.
		 */
		private Object emptyResult(Method pMethod) throws Exception
			{
			Class lType = pMethod.getReturnType();
			if (lType.isPrimitive() && lType != void.class)
				{
				return Array.get(Array.newInstance(lType, 1), 0);
				}
			if (lType.isArray())
				{
				return Array.newInstance(lType.getComponentType(), 0);
				}
			return Map.class.isAssignableFrom(lType) ? (lType.isInterface() ? new TreeMap() : lType.newInstance()) : null;
			}

		// Avoid showing multiple dialog boxes.
		volatile boolean iDialogIsUp = false;
		volatile boolean iScreenIsDisabled = false;
		}

	class VariableDelay implements InvocationHandler
		{
		Object wrappedObject;

		public VariableDelay(Object pObject)
			{
			wrappedObject = pObject;
			}

		Random iRandom = new Random();

		@Override
		public Object invoke(Object pArgObject, Method pMethod, Object[] pArgs) throws Throwable
			{
			try
				{
				// Sleeps 500 to 4499 ms before each call, as nextInt(4000) yields 0..3999.
				ThreadUtil.sleepForced(iRandom.nextInt(4000) + 500);
				return pMethod.invoke(wrappedObject, pArgs);
				}
			catch (InvocationTargetException e)
				{
				throw e.getTargetException();
				}
			}
		}

	/**
	 * The current progress value.
	 */
	private int iProgress = 0;

	/**
	 * See {@link FormContext#showProgress(int)}.
	 */
	@Override
	public void showProgress(int pProgress)
		{
		iProgress = pProgress;
		// Goes through super so the stored status and progress are combined rather than
		// overwriting each other.
		super.showStatus(constructStatusMessage());
		}

	/**
	 * The current status.
	 */
	private String iStatus = null;

	/**
	 * See {@link FormContext#showStatus(String)}.
	 */
	@Override
	public void showStatus(String pStatus)
		{
		iStatus = pStatus;
		super.showStatus(constructStatusMessage());
		}

	/**
	 * Constructs the message for the statusbar.
	 * 
	 * @return The message for the statusbar.
	 */
	private String constructStatusMessage()
		{
		// Progress is appended only strictly between 0 and 100, e.g. "loading (40%)"; 0 and 100
		// show the bare status.
		if (iProgress >= 1 && iProgress <= 99)
			{
			return iStatus + " (" + iProgress + "%)";
			}
		return iStatus;
		}

	/**
	 * See {@link FormContext#openDocument(URL)}.
	 */
	@Override
	public void openDocument(URL pURL)
		{
		getAppletContext().showDocument(pURL, "_blank");
		}

	/**
	 * See {@link FormContext#gotoDocument(URL)}.
	 */
	@Override
	public void gotoDocument(URL pURL)
		{
		getAppletContext().showDocument(pURL);
		}

	/**
	 * See {@link FormContext#getImage(URL)}.
	 */
	@Override
	public Image getImage(URL pURL)
		{
		return getAppletContext().getImage(pURL);
		}

	/**
	 * See {@link FormContext#getBaseUrl()}.
	 */
	@Override
	public URL getBaseUrl()
		{
		return getCodeBase();
		}

	/**
	 * Posts the error report to the server.
	 * 
	 * @return True if the report was accepted.
	 */
	public boolean error(String pError)
		{
		OutputStream lOutputStream;
		lOutputStream = null;
		HttpURLConnection lHttpURLConnection;
		lHttpURLConnection = null;
		try
			{
			URL lCodebaseUrl;
			lCodebaseUrl = getCodeBase();
			if (log4j.isInfoEnabled())
				{
				log4j.info("CodebaseUrl=" + lCodebaseUrl);
				}
			// An empty host means the codebase is not a server: nothing is sent, so the caller
			// falls back to the local file.
			if (lCodebaseUrl.getHost().length() <= 0)
				{
				// We are not located on a server, possibly on the harddisk.
				// Don't report errors.
				return false;
				}

			URL lErrorUrl;
			// Built like the service URL, but ends in "/error"; the same single-segment path rule
			// applies.
			lErrorUrl = new URL(lCodebaseUrl.getProtocol()
					+ "://"
					+ lCodebaseUrl.getHost()
					+ (lCodebaseUrl.getPort() < 0 ? "" : ":" + lCodebaseUrl.getPort())
					+ lCodebaseUrl.getPath().substring(0, lCodebaseUrl.getPath().indexOf('/', 1)) + "/error");
			if (log4j.isInfoEnabled())
				{
				log4j.info("ErrorURL = " + lErrorUrl);
				}

			lHttpURLConnection = (HttpURLConnection) lErrorUrl.openConnection();
			lHttpURLConnection.setRequestMethod("POST");
			lHttpURLConnection.setRequestProperty("Content-Type", "text/text");
			// Length is taken from the platform default encoding, the same bytes written below, so
			// the two must stay in step.
			lHttpURLConnection.setRequestProperty("Content-Length", "" + pError.getBytes().length);
			lHttpURLConnection.setDoOutput(true);
			lHttpURLConnection.setUseCaches(false);
			lHttpURLConnection.setDefaultUseCaches(false);

			if (log4j.isInfoEnabled())
				{
				log4j.info("Sending...");
				}
			lOutputStream = lHttpURLConnection.getOutputStream();
			lOutputStream.write(pError.getBytes());
			lOutputStream.flush();
			lHttpURLConnection.connect();

			int lCode;
			lCode = lHttpURLConnection.getResponseCode();
			if (log4j.isInfoEnabled())
				{
				log4j.info("lCode = " + lCode);
				}
			// Only 2xx counts as accepted; any other code makes the caller fall back to a local
			// file.
			if (lCode >= 200 && lCode < 300)
				{
				return true;
				}
			return false;
			}
		catch (MalformedURLException e)
			{
			System.out.println(ExceptionUtil.describe(e));
			log4j.error(ExceptionUtil.describe(e));
			return false;
			}
		catch (IOException e)
			{
			System.out.println(ExceptionUtil.describe(e));
			log4j.error(ExceptionUtil.describe(e));
			return false;
			}
		finally
			{
			// Runs on every path, including the early return above, so the stream and connection
			// are always released.
			IOUtil.close(lOutputStream);
			if (lHttpURLConnection != null)
				{
				lHttpURLConnection.disconnect();
				}
			}
		}

	}
