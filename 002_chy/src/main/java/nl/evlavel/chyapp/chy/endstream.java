/*
 * Renders a diag XML page and handles no submit: it has no submitSection, and its body is a fixed
 * set of hidden flags plus an empty label. The header takes its id from the request's "cddid" and
 * adds a debug attribute from DD_DIAG_DEBUG. It also prints the logo, stylesheet, user and base
 * values.
 */
package nl.evlavel.chyapp.chy;

import nl.evlavel.cheyenne.engine.Dialog;
import nl.zenvaro.util.Log4jUtil;

import org.apache.log4j.Logger;

public class endstream extends Dialog {

	@Override
	protected void initialize() {
		setLegacyMode(false);
	}

	private int iLanguageIdx;

	private static Logger log4j = Log4jUtil.createLogger();

	@Override
	protected void loadSection() {

		iLanguageIdx = getLanguageIdx(cLanguages);
	}

	@Override
	protected void dialogSection() {

		iLanguageIdx = getLanguageIdx(cLanguages);
		print("<diag revision=\"$Revision: 1.1 $\" name=\"\" klantlogo=\"");
		print(resolve("" + resolve("%COMM_LOGO%") + "", ESCAPING.NONE));
		print("\" id=\"");
		print(resolve("" + resolve("%cddid%") + "", ESCAPING.NONE));
		print("\" debug=\"");
		print(resolve("" + resolve("%DD_DIAG_DEBUG%") + "", ESCAPING.NONE));
		print("\" css=\"");
		// The inner resolve yields the mode and the outer one looks up "<mode>_CSS", so the
		// stylesheet follows cmode.
		print(resolve("%" + resolve("" + resolve("%cmode%") + "", ESCAPING.NONE) + "_CSS%", ESCAPING.NONE));
		print("\" user=\"");
		print(resolve("" + resolve("%cusername%") + "", ESCAPING.NONE));
		print("\" base=\"");
		print(resolve("" + resolve("%DD_PUB_BASE_URL%") + "", ESCAPING.NONE));
		// A slash is always appended after the resolved base URL.
		print("/\" sub_base=\"");
		print(resolve("" + resolve("%DD_SUB_NAME%") + "", ESCAPING.NONE));
		print("\">");
		print("<attrset>");
		// Both hidden flags always carry the literal "true"; nothing in this dialog sets them to
		// anything else.
		print("<attr fieldtype=\"hidden\" id=\"component_endstream\">");
		print("<content>");
		print("true");
		print("</content>");
		print("</attr>");
		print("</attrset>");
		print("<attrset>");
		print("<attr fieldtype=\"hidden\" id=\"component_refresh\">");
		print("<content>");
		print("true");
		print("</content>");
		print("</attr>");
		print("</attrset>");
		print("<attrset>");
		print("<attr fieldtype=\"label\">");
		print("<content>");
		print("</content>");
		print("</attr>");
		print("</attrset>");
		print("</diag>");
	}

	private static final String[] cLanguages = new String[] { null, "nl", "en" };
	private static final String[][] cTranslations = new String[][] {};
}
