/*
 * Renders one framed panel as diag XML, and on submit sends the user back to the top dialog with
 * the current mode. loadSection, dialogSection and submitSection each first compare the session
 * role with the "role" annotation and throw CheyenneAuthorizationException when it does not match,
 * so the check holds whichever section runs. loadSection copies the hidden "_cmode" value into
 * "cmode". dialogSection then uses cmode to pick the stylesheet variable, and submitSection passes
 * it on in the redirect.
 */
package nl.evlavel.chyapp.chy;

import nl.evlavel.cheyenne.engine.CheyenneAuthorizationException;
import nl.evlavel.cheyenne.engine.Dialog;
import nl.evlavel.cheyenne.engine.components.Assign;
import nl.evlavel.cheyenne.engine.components.Redirect;
import nl.zenvaro.util.Log4jUtil;
import nl.zenvaro.util.StringUtil;

import org.apache.log4j.Logger;

public class divframe4 extends Dialog {

	@Override
	protected void initialize() {
		setLegacyMode(false);
	}

	private int iLanguageIdx;
	private String iAuthRoles;

	private static Logger log4j = Log4jUtil.createLogger();

	@Override
	protected void loadSection() {

		// A null annotation means no restriction. Otherwise the annotation is a comma-separated
		// list, and both sides are wrapped in commas so that only whole entries match: with roles
		// "admin,editor" and role "edit", the code looks for ",edit," in ",admin,editor," and
		// fails.
		iAuthRoles = getAnnotation("role");
		if (iAuthRoles != null) {
			String lRole = getRole();
			log4j.info("Current role: " + getRole());
			log4j.info("Required roles: " + iAuthRoles);

			// An absent or empty role is refused before the list test, since an empty role would
			// give ",," and match any list that has an empty entry.
			if (lRole == null || lRole.equals("")) {
				throw new CheyenneAuthorizationException("Unauthorized for this dialogue. No active role found...");
			}
			if (!("," + iAuthRoles + ",").contains("," + lRole + ",")) {
				throw new CheyenneAuthorizationException("Unauthorized for this dialogue");
			}
		}

		iLanguageIdx = getLanguageIdx(cLanguages);
		Assign lAssign1 = newAssign();
		{
			// "kpwindow_dialogborder_divframe" is passed as the default; it is the same mode
			// frames_bar writes into the URL of each divframe. The assignment is made between
			// start() and finish().
			lAssign1.setDefault("kpwindow_dialogborder_divframe");
			lAssign1.start();
			lAssign1.assign("cmode", "" + resolve("%_cmode%", ESCAPING.NONE) + "");
			lAssign1.finish();
		}
	}

	@Override
	protected void dialogSection() {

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
		print("<diag revision=\"$Revision: 1.1 $\" name=\"Frame 4\" klantlogo=\"");
		print(resolve("" + resolve("%COMM_LOGO%") + "", ESCAPING.NONE));
		print("\" id=\"frame4\" css=\"");
		// The mode is resolved first and then wrapped into a variable name, so cmode
		// "kpwindow_dialogborder_divframe" looks up "%kpwindow_dialogborder_divframe_CSS%". The
		// result is XML-escaped because it goes inside an attribute.
		print(StringUtil.escapeXML(resolve("%" + resolve("" + resolve("%cmode%") + "", ESCAPING.NONE) + "_CSS%", ESCAPING.NONE)));
		print("\" user=\"");
		print(resolve("" + resolve("%cusername%") + "", ESCAPING.NONE));
		print("\" base=\"");
		print(resolve("" + resolve("%DD_PUB_BASE_URL%") + "", ESCAPING.NONE));
		print("/\" sub_base=\"");
		print(resolve("" + resolve("%DD_SUB_NAME%") + "", ESCAPING.NONE));
		print("\">");
		print("<attrset>");
		print("<attr fieldtype=\"label\" label=\"Frame 4\" class=\"title\">");
		print("</attr>");
		// Writes "_cmode" back as a hidden field under the same name that loadSection reads its
		// mode from.
		print("<attr id=\"_cmode\" fieldtype=\"hidden\">");
		print("<content>");
		print(StringUtil.escapeXML(resolve("" + resolve("%_cmode%") + "", ESCAPING.NONE)));
		print("</content>");
		print("</attr>");
		print("</attrset>");
		print("</diag>");
	}

	@Override
	protected void submitSection() {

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
		Redirect lRedirect8 = newRedirect();
		{
			lRedirect8.start();
			// The mode is URL-escaped because it is placed inside the redirect's parameter string.
			lRedirect8.append("cddid=top;cmode=" + resolve("%cmode%", ESCAPING.URL) + "");
			lRedirect8.finish();
		}
	}

	private static final String[] cLanguages = new String[] { null, "nl", "en" };
	private static final String[][] cTranslations = new String[][] {};
}
