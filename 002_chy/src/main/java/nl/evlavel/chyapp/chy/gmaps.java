/*
 * Renders a diag XML page with a single gmaps field, a hybrid map at zoom 15 with two markers, and
 * on submit redirects to the caltest dialog with the current cmode. All map settings are literals.
 * Only the header values (logo, id, stylesheet, user, base) are resolved per request.
 */
package nl.evlavel.chyapp.chy;

import nl.evlavel.cheyenne.engine.Dialog;
import nl.evlavel.cheyenne.engine.components.Redirect;
import nl.zenvaro.util.Log4jUtil;

import org.apache.log4j.Logger;

public class gmaps extends Dialog {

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
		print("<diag revision=\"$Revision: 1.2 $\" name=\"Google Maps\" klantlogo=\"");
		print(resolve("" + resolve("%COMM_LOGO%") + "", ESCAPING.NONE));
		print("\" id=\"");
		print(resolve("" + resolve("%cddid%") + "", ESCAPING.NONE));
		print("\" css=\"");
		// The stylesheet variable name is built from the mode, so cmode "x" reads "%x_CSS%".
		print(resolve("%" + resolve("" + resolve("%cmode%") + "", ESCAPING.NONE) + "_CSS%", ESCAPING.NONE));
		print("\" user=\"");
		print(resolve("" + resolve("%cusername%") + "", ESCAPING.NONE));
		print("\" base=\"");
		print(resolve("" + resolve("%DD_PUB_BASE_URL%") + "", ESCAPING.NONE));
		print("/\" sub_base=\"");
		print(resolve("" + resolve("%DD_SUB_NAME%") + "", ESCAPING.NONE));
		print("\">");
		// The "maxheight" class is set on both the attrset and the map attr.
		print("<attrset class=\"maxheight\">");
		print("<attr fieldtype=\"gmaps\" id=\"map_canvas\" latitude=\"52.189595\" longitude=\"5.989403\" zoom=\"15\" maptype=\"HYBRID\" class=\"maxheight\">");
		// The first marker sits at the map centre. The second has the same latitude and is shifted
		// east to longitude 6.
		print("<marker latitude=\"52.189595\" longitude=\"5.989403\" title=\"Example Company B.V.\" image=\"http://company.example/images/logo.png\">");
		print("</marker>");
		print("<marker latitude=\"52.189595\" longitude=\"6\" title=\"Test\">");
		print("</marker>");
		print("</attr>");
		print("</attrset>");
		print("</diag>");
	}

	@Override
	protected void submitSection() {

		iLanguageIdx = getLanguageIdx(cLanguages);
		Redirect lRedirect6 = newRedirect();
		{
			lRedirect6.start();
			// The mode is URL-escaped for the redirect parameter string.
			lRedirect6.append("cddid=caltest;cmode=" + resolve("%cmode%", ESCAPING.URL) + "");
			lRedirect6.finish();
		}
	}

	private static final String[] cLanguages = new String[] { null, "nl", "en" };
	private static final String[][] cTranslations = new String[][] {};
}
