/*
 * Lays out four divframe fields in one row, each loading another dialog into a quarter of the
 * width, and on submit redirects to the top dialog with the current mode. Every section first
 * checks the session role against the "role" annotation and throws CheyenneAuthorizationException
 * when the check fails. Each frame URL fixes cmode to "kpwindow_dialogborder_divframe", the same
 * value the framed dialog divframe4 passes as its default.
 */
package nl.evlavel.chyapp.chy;

import nl.evlavel.cheyenne.engine.CheyenneAuthorizationException;
import nl.evlavel.cheyenne.engine.Dialog;
import nl.evlavel.cheyenne.engine.components.Redirect;
import nl.zenvaro.util.Log4jUtil;

import org.apache.log4j.Logger;

public class frames_bar extends Dialog {

	@Override
	protected void initialize() {
		setLegacyMode(false);
	}

	private int iLanguageIdx;
	private String iAuthRoles;

	private static Logger log4j = Log4jUtil.createLogger();

	@Override
	protected void loadSection() {

		// Without a "role" annotation the dialog is open to all. With one, the session role must
		// equal one comma-separated entry: role "user" against "admin,user" finds ",user," in
		// ",admin,user,".
		iAuthRoles = getAnnotation("role");
		if (iAuthRoles != null) {
			String lRole = getRole();
			log4j.info("Current role: " + getRole());
			log4j.info("Required roles: " + iAuthRoles);

			// A null or empty role is rejected first, with its own message, before the list is
			// searched.
			if (lRole == null || lRole.equals("")) {
				throw new CheyenneAuthorizationException("Unauthorized for this dialogue. No active role found...");
			}
			if (!("," + iAuthRoles + ",").contains("," + lRole + ",")) {
				throw new CheyenneAuthorizationException("Unauthorized for this dialogue");
			}
		}

		iLanguageIdx = getLanguageIdx(cLanguages);
	}

	@Override
	protected void dialogSection() {

		// The same check guards rendering, so a failing role stops the section before anything is
		// printed.
		iAuthRoles = getAnnotation("role");
		if (iAuthRoles != null) {
			String lRole = getRole();
			log4j.info("Current role: " + getRole());
			log4j.info("Required roles: " + iAuthRoles);

			if (lRole == null || lRole.equals("")) {
				throw new CheyenneAuthorizationException("Unauthorized for this dialogue. No active role found...");
			}
			if (!("," + iAuthRoles + ",").contains("," + lRole + ",")) {
				throw new CheyenneAuthorizationException("Unauthorized for this dialogue");
			}
		}

		iLanguageIdx = getLanguageIdx(cLanguages);
		print("<diag revision=\"$Revision: 1.1 $\" name=\"Frames Bar\" klantlogo=\"");
		print(resolve("" + resolve("%COMM_LOGO%") + "", ESCAPING.NONE));
		print("\" id=\"frames_bar\" css=\"");
		print(resolve("%" + resolve("" + resolve("%cmode%") + "", ESCAPING.NONE) + "_CSS%", ESCAPING.NONE));
		print("\" user=\"");
		print(resolve("" + resolve("%cusername%") + "", ESCAPING.NONE));
		print("\" base=\"");
		print(resolve("" + resolve("%DD_PUB_BASE_URL%") + "", ESCAPING.NONE));
		print("/\" sub_base=\"");
		print(resolve("" + resolve("%DD_SUB_NAME%") + "", ESCAPING.NONE));
		print("\">");
		// Four frames at width 25% fill the row exactly (4 × 25 = 100).
		print("<attrset class=\"clearrow\">");
		print("<attr fieldtype=\"divframe\" id=\"divframe1\" width=\"25%\" class=\"clearrow\">");
		print("<content>");
		// The literal after the resolved DD_URL begins with "=", so DD_URL must end with the
		// parameter that the frame name fills. "&amp;" is the escaped ampersand that the XML text
		// needs.
		print(resolve("" + resolve("%DD_URL%") + "", ESCAPING.NONE));
		print("=divframe1&amp;cmode=kpwindow_dialogborder_divframe");
		print("</content>");
		print("</attr>");
		print("<attr fieldtype=\"divframe\" id=\"divframe2\" width=\"25%\" class=\"clearrow\">");
		print("<content>");
		print(resolve("" + resolve("%DD_URL%") + "", ESCAPING.NONE));
		print("=divframe2&amp;cmode=kpwindow_dialogborder_divframe");
		print("</content>");
		print("</attr>");
		print("<attr fieldtype=\"divframe\" id=\"divframe3\" width=\"25%\" class=\"clearrow\">");
		print("<content>");
		print(resolve("" + resolve("%DD_URL%") + "", ESCAPING.NONE));
		print("=divframe3&amp;cmode=kpwindow_dialogborder_divframe");
		print("</content>");
		print("</attr>");
		print("<attr fieldtype=\"divframe\" id=\"divframe4\" width=\"25%\" class=\"clearrow\">");
		print("<content>");
		print(resolve("" + resolve("%DD_URL%") + "", ESCAPING.NONE));
		print("=divframe4&amp;cmode=kpwindow_dialogborder_divframe");
		print("</content>");
		print("</attr>");
		print("</attrset>");
		print("</diag>");
	}

	@Override
	protected void submitSection() {

		// Submits are guarded too, so a failing role throws before any redirect is built.
		iAuthRoles = getAnnotation("role");
		if (iAuthRoles != null) {
			String lRole = getRole();
			log4j.info("Current role: " + getRole());
			log4j.info("Required roles: " + iAuthRoles);

			if (lRole == null || lRole.equals("")) {
				throw new CheyenneAuthorizationException("Unauthorized for this dialogue. No active role found...");
			}
			if (!("," + iAuthRoles + ",").contains("," + lRole + ",")) {
				throw new CheyenneAuthorizationException("Unauthorized for this dialogue");
			}
		}

		iLanguageIdx = getLanguageIdx(cLanguages);
		Redirect lRedirect15 = newRedirect();
		{
			lRedirect15.start();
			// cmode is URL-escaped because it sits in the redirect parameter string.
			lRedirect15.append("cddid=top;cmode=" + resolve("%cmode%", ESCAPING.URL) + "");
			lRedirect15.finish();
		}
	}

	private static final String[] cLanguages = new String[] { null, "nl", "en" };
	private static final String[][] cTranslations = new String[][] {};
}
