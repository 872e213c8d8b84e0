package standin.dh2ria;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.caucho.burlap.io.BurlapInput;
import com.caucho.burlap.io.BurlapOutput;
import com.caucho.burlap.server.BurlapSkeleton;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import nl.zenvaro.dh.service.entry.EntryService;
import nl.zenvaro.util.ExceptionUtil;

import org.apache.log4j.Logger;

/**
 * Stand-in for the DH2RIA web application (its server side is not in the code), on 127.0.0.1: the EntryService
 * through Burlap at /dh2ria/nl.zenvaro.dh.service.entry.EntryForm, error reports at POST /dh2ria/error, the applet's
 * files (its classes and resources) at its code base /dh2ria/applet/lib/, and /dh2ria/logout and /dh2ria/stop to end
 * the session or the server. No report pages.
 */
public class StandInServer
{
	static Logger log4j = Logger.getLogger(StandInServer.class.getName());

	/** The applet's code base, as AppletHost gives it */
	private static final String cAppletPath = "/dh2ria/applet/lib/";

	private final HttpServer iServer;
	private final StandInEntryService iService;
	private final BurlapSkeleton iSkeleton;
	private final boolean iRejectErrorReports;
	private final List<String> iErrorReports = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * @param pPort The port, 0 for a free one.
	 * @param pUser The logged-in user, null for nobody.
	 * @param pRejectErrorReports Answer error reports with 500.
	 */
	public StandInServer(int pPort, String pUser, boolean pRejectErrorReports) throws IOException
	{
		iService = new StandInEntryService(pUser);
		iSkeleton = new BurlapSkeleton(iService, EntryService.class);
		iRejectErrorReports = pRejectErrorReports;
		iServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), pPort), 0);
		iServer.createContext("/dh2ria/", this::handle);
		iServer.start();
	}

	/** The base URL, http://127.0.0.1:PORT/dh2ria/ */
	public String getUrl()
	{
		return "http://127.0.0.1:" + iServer.getAddress().getPort() + "/dh2ria/";
	}

	/** The error reports received */
	public List<String> getErrorReports()
	{
		return iErrorReports;
	}

	/** Refuses new connections at once, but lets the calls under way finish, as a server going down does */
	public void stop()
	{
		iServer.stop(1);
	}

	private void handle(HttpExchange pExchange) throws IOException
	{
		String lPath = pExchange.getRequestURI().normalize().getPath();
		boolean lPost = "POST".equals(pExchange.getRequestMethod());
		byte[] lBody = pExchange.getRequestBody().readAllBytes();
		int lCode = 200;
		ByteArrayOutputStream lReply = new ByteArrayOutputStream();
		if (lPath.equals("/dh2ria/nl.zenvaro.dh.service.entry.EntryForm") && lPost)
		{
			try
			{
				iSkeleton.invoke(new BurlapInput(new java.io.ByteArrayInputStream(lBody)), new BurlapOutput(lReply));
			}
			catch (Exception e)
			{
				log4j.error(ExceptionUtil.describe(e));
				lCode = 500;
			}
		}
		else if (lPath.equals("/dh2ria/error") && lPost)
		{
			log4j.info("error report received" + (iRejectErrorReports ? " and rejected" : "") + ":\n" + new String(lBody));
			if (iRejectErrorReports)
			{
				lCode = 500;
			}
			else
			{
				iErrorReports.add(new String(lBody));
			}
		}
		else if (lPath.startsWith(cAppletPath) && StandInServer.class.getResource("/" + lPath.substring(cAppletPath.length())) != null)
		{
			// the applet's files (its classes and resources, e.g. logo.gif) at its code base
			try (java.io.InputStream lIn = StandInServer.class.getResource("/" + lPath.substring(cAppletPath.length())).openStream())
			{
				lReply.write(lIn.readAllBytes());
			}
		}
		else if (lPath.equals("/dh2ria/logout"))
		{
			iService.logout();
		}
		else if (lPath.equals("/dh2ria/stop"))
		{
			new Thread(this::stop).start();
		}
		else
		{
			lCode = lPath.equals("/dh2ria/nl.zenvaro.dh.service.entry.EntryForm") ? 405 : 404;
		}
		pExchange.sendResponseHeaders(lCode, lReply.size() == 0 ? -1 : lReply.size());
		pExchange.getResponseBody().write(lReply.toByteArray());
		pExchange.close();
	}
}
